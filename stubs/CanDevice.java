// Stand-in for the Wi-Fi-to-CAN device, which this machine lacks. It is not the device's firmware:
// it only speaks the app's side of the TCP line protocol (CAN.java) so the app can be run here.
//
// Run: java stubs/CanDevice.java [port]   (port 42360 unless given)
// Listens on 127.0.0.1 and takes the app's connection again each time the app reconnects. Each
// frame line the app sends is printed; each line typed on standard input is sent to the app as it
// is, followed by CR LF. A frame is 28 characters: a letter (T or R for the CAN port, W for the
// Wi-Fi port), 8 hex digits of ID, 1 of length, 16 of data, then CR LF, for example
// T0000012380102030405060708
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CanDevice {

    private static volatile Socket client;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 42360;
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        System.out.println("CAN device stand-in listening on 127.0.0.1:" + port);

        Thread input = new Thread(CanDevice::forwardStandardInput);
        input.setDaemon(true);
        input.start();

        while (true) {
            Socket socket = server.accept();
            Socket previous = client;
            client = socket;
            if (previous != null)
                previous.close();
            System.out.println("App connected from " + socket.getRemoteSocketAddress());
            new Thread(() -> printFrames(socket)).start();
        }
    }

    private static void printFrames(Socket socket) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
            String line;
            while ((line = reader.readLine()) != null)
                System.out.println("<- " + line);
        } catch (IOException e) {
            // The app closed the link.
        }
        System.out.println("App disconnected");
    }

    private static void forwardStandardInput() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.US_ASCII))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Socket socket = client;
                if (socket == null || socket.isClosed()) {
                    System.out.println("No app connected; dropped: " + line);
                    continue;
                }
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    System.out.println("-> " + line);
                } catch (IOException e) {
                    System.out.println("Send failed: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // Standard input closed.
        }
    }
}
