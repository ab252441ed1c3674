// Stand-in for the push server and its HTTP interfaces, which are outside this app. It listens on
// 127.0.0.1 only: a TCP server speaking Packet's frame (24-byte header of six big-endian ints, then
// the body) and an HTTP server that the app reaches through http.proxyHost/http.proxyPort, so the
// code's own http://....example/ addresses stay as written.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class PushServer {
    /** Every HTTP request as "METHOD url body", every frame received as "cmd body". */
    public final List<String> httpRequests = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The status of every HTTP answer. */
    public volatile int httpStatus = 200;
    /** The push_intf answer; null gives the list of this server. */
    public volatile String serverListAnswer = null;
    /** The gather answer. */
    public volatile String gatherAnswer = "{\"ret_code\":0}";
    /** The heartbeat interval in seconds the server hands out on the introduction. */
    public volatile int heartbeatInterval = 300;

    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket tcp;
    private HttpServer http;
    private int seq;

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        daemon(() -> {
            while (!tcp.isClosed()) {
                try {
                    Socket client = tcp.accept();
                    clients.add(client);
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::answerHttp);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() throws IOException {
        dropClients();
        tcp.close();
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Closes every client connection, as a server going away does. */
    public void dropClients() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
        clients.clear();
    }

    public int clientCount() {
        return clients.size();
    }

    /** Sends a frame to every connected client. */
    public void push(int cmd, String body) throws IOException {
        for (Socket client : clients) {
            send(client, cmd, body);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void send(Socket client, int cmd, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(1);
        out.writeInt(bytes.length);
        out.writeInt(cmd);
        out.writeInt(++seq);
        out.writeInt(0);
        out.writeInt(0);
        out.write(bytes);
        out.flush();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                in.readInt();
                byte[] body = new byte[in.readInt()];
                int cmd = in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                received.add(cmd + " " + text);
                send(client, cmd, answer(cmd, text));
            }
        } catch (Exception e) {
            clients.remove(client);
        }
    }

    /** Answers a frame: the introduction with the heartbeat, a register with its id, others echoed. */
    private String answer(int cmd, String body) throws Exception {
        if (cmd == 1002) {
            return "";
        }
        JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        json.put("ret_code", 0);
        if (cmd == 1001) {
            json.put("interval", heartbeatInterval);
        } else if (cmd == 1003 && "register".equals(json.optString("action"))) {
            String key = json.optString("appid") + "/" + json.optString("pkg");
            json.put("regid", UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        }
        return json.toString();
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        httpRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        byte[] answer;
        if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().setColor(Color.BLUE);
            image.getGraphics().fillRect(0, 0, 16, 16);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer = png.toByteArray();
        } else if (path.endsWith("/api/push_intf")) {
            String list = serverListAnswer != null ? serverListAnswer
                    : "{\"ret_code\":\"0\",\"list\":[{\"IP\":\"127.0.0.1\",\"Port\":" + tcpPort() + "}]}";
            answer = list.getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/api/gather")) {
            answer = gatherAnswer.getBytes(StandardCharsets.UTF_8);
        } else {
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(httpStatus, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
