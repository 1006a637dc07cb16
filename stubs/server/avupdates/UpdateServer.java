/*
 * Stand-in for the update server ftp.avupdates.example: Apache FtpServer serving the files of one folder
 * over FTP on 127.0.0.1 port 21, letting in the empty user name and password that DatabaseUpdate sends.
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=avupdates.UpdateServer -Dexec.args=FOLDER
 */
package avupdates;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;
import java.io.IOException;

public class UpdateServer {

    public static FtpServer start(File folder) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(21);
        serverFactory.addListener("default", listenerFactory.createListener());

        // the app logs in with an empty user name, which FtpServer refuses: it is taken as anonymous
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("USER", new Command() {
            private final Command user = new USER();

            public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
                    throws IOException, FtpException {
                user.execute(session, context, request.hasArgument() ? request : new DefaultFtpRequest("USER anonymous"));
            }
        });
        serverFactory.setCommandFactory(commands.createCommandFactory());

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
