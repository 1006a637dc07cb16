/*
 * Stand-in for the update server ftp.avupdates.example: Apache FtpServer serving the files of one folder
 * over FTP on 127.0.0.1 port 21, letting in the empty user name and password that DatabaseUpdate sends.
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=avupdates.UpdateServer -Dexec.args=FOLDER
 */
package avupdates;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;

public class UpdateServer {

    public static FtpServer start(File folder) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(21);
        serverFactory.addListener("default", listenerFactory.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(folder.getAbsolutePath());
        users.save(user);
        serverFactory.setUserManager(users);

        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    public static void main(String[] args) throws FtpException {
        start(new File(args[0]));
    }
}
