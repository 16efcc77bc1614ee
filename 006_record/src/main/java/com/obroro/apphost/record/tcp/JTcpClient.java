/*
 * A TCP client for a request/answer protocol framed by JPackageAPI. openConnection must run first,
 * because it creates the socket and the streams that the other methods use. doEntireTransaction
 * sends one request and reads one answer into answeredPackage. It returns the formatted body only
 * when the CRC is valid and the command matches; otherwise it returns the "tcp_timeout" or
 * "tcp_error" marker. receiveMonitorMessage reads unrequested frames through the same waitAnswer
 * path.
 */
package com.obroro.apphost.record.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JTcpClient {
    
    private final Logger logger = LoggerFactory.getLogger(JTcpClient.class);
    
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    
    /**
     * Last frame read by waitAnswer, shared by all calls on the instance; it is meaningful only
     * right after waitAnswer returned 0.
     */
    private JPackageAPI answeredPackage;
    
    /**
     * Open the connection.
     */
    public boolean openConnection(final String ipAddress) {
        try {
            String ip;
            int port;
            // Accepts four dotted octets of 0-255 followed by :port, split into ip and port;
            // anything else, such as a bare address or a hostname, is used whole with port 65000.
            if (ipAddress.matches("(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
                    + "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]):[0-9]+")) {
                String[] ipPort = ipAddress.split(":");
                ip = ipPort[0];
                port = Integer.parseInt(ipPort[1]);
            } else {
                ip = ipAddress;
                port = 65000;
            }
            logger.info("Opening connection on ip: " + ip + ":" + port);
            
            socket = new Socket(ip, port);
            socket.setKeepAlive(true);
            // From here reads block at most 5000 ms, so a silent peer makes waitAnswer return 1
            // rather than hang; this must follow socket creation because setSocketTimeout uses
            // socket.
            setSocketTimeout(5000);

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            
            return true;
        } catch (IOException ex) {
            logger.error("Error [TcpClient.createSocket]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.createSocket]: " + ex.getMessage());
            return false;
        }
    }
    
    public boolean sendRequest(JPackageAPI packageAPI) {
        try {
            logger.info("Sending request");
            
            outputStream.write(packageAPI.getBytes());
            return true;
        } catch (IOException ex) {
            logger.error("Error [TcpClient.sendRequest]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.sendRequest]: " + ex.getMessage());
            return false;
        }
    }
    
    /**
     * Returns 0 for a frame with a valid CRC, 1 when the read fails or times out, and 2 when the
     * CRC check fails; it makes one read call into a fixed 258-byte buffer.
     */
    public int waitAnswer() {
        final byte[] readByteArray = new byte[258];
        
        try {
            logger.info("Waiting answer");
            
            inputStream.read(readByteArray, 0, 258);
        } catch (IOException ex) {
            logger.error("Error [TcpClient.waitAnswer]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.waitAnswer]: " + ex.getMessage());
            return 1;
        }

        if (readByteArray != null) {
            answeredPackage = new JPackageAPI(readByteArray);
            
            logger.debug(answeredPackage.toString());
            
            if (answeredPackage.isValidCRC()) {
                return 0;
            }
        }
        return 2;
    }
    
    public String doEntireTransaction(int request, String body) {
        int answerReturn = 2;
        
        if (sendRequest(new JPackageAPI(request, body))) {
            answerReturn = waitAnswer();
        }
        
        // The command check rejects a valid frame that answers another request; a failed send
        // keeps answerReturn at 2 and so yields "tcp_error".
        if (answerReturn == 0 && answeredPackage.getCommand() == request) {
            return JCommomAPI.formatApiString(answeredPackage.getBody());
        } else if (answerReturn == 1) {
            return "tcp_timeout";
        }
        return "tcp_error";
    }
    
    /**
     * Timeouts and CRC failures both give null, so callers cannot tell them apart.
     */
    public JPackageAPI receiveMonitorMessage() {
        if (waitAnswer() == 0)
            return answeredPackage;
        return null;
    }
    
    /**
     * End the connection and close the streams.
     */
    public boolean closeConnection() {        
        try {
            logger.info("Closing connection");
            
            socket.close();
            inputStream.close();
            outputStream.close();
            
            return true;
        } catch (IOException ex) {
            logger.error("Error [TcpClient.endConnection]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.endConnection]: " + ex.getMessage());
            return false;
        }
    }
    
    /**
     * Set the timeout for reading.
     * @param timeout Timeout for reading.
     */
    public void setSocketTimeout(int timeout) {
        try {
            logger.info("Setting socket timout to " + timeout);
            socket.setSoTimeout(timeout);
        } catch (SocketException ex) {
            logger.error("Error [TcpClient.setSocketTimeout]: " + ex.getMessage(), ex);
            System.out.println("Error [TcpClient.setSocketTimeout]: " + ex);
        }
    }
}
