/*
 * Stand-in for com.adeel.library.easyFTP, which no registry serves: only the calls this app makes,
 * on commons-net's FTPClient.
 */
package com.adeel.library;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class easyFTP {

    private final FTPClient ftpClient = new FTPClient();

    public void connect(String address, String userName, String password) throws IOException {
        ftpClient.connect(address, FTP.DEFAULT_PORT);
        if (!ftpClient.login(userName, password)) {
            ftpClient.disconnect();
            throw new IOException("Login refused by " + address);
        }
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public boolean setWorkingDirectory(String directory) throws IOException {
        return ftpClient.changeWorkingDirectory(directory);
    }

    public void downloadFile(String remoteName, String localPath) throws IOException {
        try (OutputStream out = new FileOutputStream(localPath)) {
            if (!ftpClient.retrieveFile(remoteName, out)) {
                throw new IOException("Download failed: " + ftpClient.getReplyString());
            }
        }
    }
}
