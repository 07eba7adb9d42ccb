/*
 * Stand-in for the robotics controller that the app drives over Wi-Fi/TCP. The controller is a
 * device and is not rebuilt here: this plain program only answers what the app's code sends and
 * reads (codes as in FTCommands and FTResponses, layouts as in ExchangeDataCommand,
 * ExchangeDataResponse, CameraSettings, FTCom.queryStatus and FTCom.getFrame).
 *
 * It listens on 127.0.0.1, data port 65000 and camera port 65001, prints each command and each
 * change of the output values, and makes a new JPEG of the requested size for every camera frame.
 * A line "<input> <value>" on standard input sets an input value, e.g. "0 1".
 *
 * Run: java stubs/ControllerStub.java
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

public final class ControllerStub implements Closeable {
    public static final int PORT_DATA = 65000;
    public static final int PORT_CAM = 65001;
    /** Firmware version sent on QueryStatus: 4.6.6.0. */
    public static final int VERSION = 0x04060600;

    private static final int QUERY_STATUS = -601808486, START_ONLINE = 373290525, STOP_ONLINE = -1679488980,
            EXCHANGE_DATA = -868902982, START_CAMERA = -2010496858, CAMERA_FRAME_ACK = -1381982278,
            STOP_CAMERA = 398663471;
    private static final int RESP_STATUS = -1161203138, RESP_ONLINE = -899113099, RESP_OFFLINE = -67764014,
            RESP_DATA = 1324330049, RESP_CAMERA_ON = -817778098, RESP_CAMERA_FRAME = -1111304287,
            RESP_CAMERA_OFF = 1262231222;

    private final ServerSocket data;
    private final ServerSocket cam;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final short[] inputs = new short[8];
    private final float[] outputs = new float[4];
    private volatile short[] lastCommand = new short[28];
    private volatile int width = 320, height = 240, fps = 25;
    private volatile Socket camClient;
    private int frameNo;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public ControllerStub() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        data = new ServerSocket(PORT_DATA, 4, local);
        cam = new ServerSocket(PORT_CAM, 4, local);
        acceptLoop(data, false);
        acceptLoop(cam, true);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ControllerStub stub = new ControllerStub();
        System.out.println("controller stand-in listening on 127.0.0.1:" + PORT_DATA + " and " + PORT_CAM);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] p = line.trim().split("\\s+");
            try {
                stub.setInput(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            } catch (RuntimeException e) {
                System.out.println("usage: <input 0..7> <value>");
            }
        }
        // standard input ended (e.g. started in the background): serve until the process is stopped
        Thread.currentThread().join();
    }

    public void setInput(int index, int value) {
        synchronized (inputs) {
            inputs[index] = (short) value;
        }
        System.out.println("input" + index + " = " + value);
    }

    /** Output value from -1 to 1, as the last ExchangeData set it. */
    public float output(int index) {
        synchronized (outputs) {
            return outputs[index];
        }
    }

    /** The 28 shorts of the last ExchangeData command. */
    public short[] lastCommand() {
        return lastCommand;
    }

    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    @Override
    public void close() throws IOException {
        data.close();
        cam.close();
        synchronized (clients) {
            for (Socket s : clients) {
                s.close();
            }
        }
    }

    private void acceptLoop(ServerSocket server, boolean camera) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread h = new Thread(() -> serve(s, camera));
                    h.setDaemon(true);
                    h.start();
                }
            } catch (IOException closed) {
                // server socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean camera) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (camera) {
                camClient = s;
            }
            while (true) {
                int cmd = read(in, 4).getInt();
                if (camera) {
                    if (cmd != CAMERA_FRAME_ACK) {
                        throw new IOException("unexpected camera command " + cmd);
                    }
                    sendFrame(out);
                } else {
                    handle(cmd, in, out);
                }
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private void handle(int cmd, DataInputStream in, OutputStream out) throws IOException {
        switch (cmd) {
            case QUERY_STATUS:
                log("QueryStatus");
                byte[] name = new byte[16];
                byte[] id = "Controller-Stub".getBytes();
                System.arraycopy(id, 0, name, 0, id.length);
                out.write(buffer(24).putInt(RESP_STATUS).put(name).putInt(VERSION).array());
                break;
            case START_ONLINE:
                read(in, 64);
                log("StartOnline");
                out.write(buffer(4).putInt(RESP_ONLINE).array());
                break;
            case EXCHANGE_DATA:
                ByteBuffer c = read(in, 56);
                short[] command = new short[28];
                c.asShortBuffer().get(command);
                log("ExchangeData");
                onCommand(command);
                ByteBuffer r = buffer(4 + 50 + 26).putInt(RESP_DATA);
                synchronized (inputs) {
                    for (short v : inputs) {
                        r.putShort(v);
                    }
                }
                // The stub leaves every counter field zero, so counters never count and their
                // command ids are never echoed, unlike the real controller, which reports counted
                // pulses on its counter inputs.
                r.position(r.position() + 24); // counter inputs, counter values, counter command ids
                for (int i = 16; i < 20; i++) {
                    r.putShort(command[i]); // motor command ids
                }
                r.putShort(command[24]); // sound command id; IR data and padding stay zero
                out.write(r.array());
                break;
            case START_CAMERA:
                ByteBuffer settings = read(in, 16);
                width = settings.getInt();
                height = settings.getInt();
                fps = settings.getInt();
                log("StartCameraOnline " + width + "x" + height + " at " + fps + " fps");
                out.write(buffer(4).putInt(RESP_CAMERA_ON).array());
                break;
            case STOP_CAMERA:
                log("StopCameraOnline");
                Socket c2 = camClient;
                if (c2 != null) {
                    c2.close();
                }
                out.write(buffer(4).putInt(RESP_CAMERA_OFF).array());
                break;
            case STOP_ONLINE:
                log("StopOnline");
                out.write(buffer(4).putInt(RESP_OFFLINE).array());
                break;
            default:
                throw new IOException("unknown command " + cmd);
        }
        out.flush();
    }

    private void onCommand(short[] command) {
        lastCommand = command;
        boolean changed = false;
        synchronized (outputs) {
            for (int i = 0; i < 4; i++) {
                float v = (command[2 * i] - command[2 * i + 1]) / 512f;
                changed |= v != outputs[i];
                outputs[i] = v;
            }
            if (changed) {
                System.out.printf("outputs: %.3f %.3f %.3f %.3f%n", outputs[0], outputs[1], outputs[2], outputs[3]);
            }
        }
    }

    private void sendFrame(OutputStream out) throws IOException {
        try {
            Thread.sleep(1000 / Math.max(1, fps));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        int n = frameNo++;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((n * 40) % 256, 96, 160));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect((n * 8) % width, height / 3, width / 8, height / 3);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        int len = jpeg.size();
        out.write(buffer(20).putInt(RESP_CAMERA_FRAME).putInt(16 + len).putShort((short) 1).putShort((short) 0)
                .putInt(len).putInt(len).array());
        jpeg.writeTo(out);
        out.flush();
    }

    private void log(String command) {
        commands.add(command);
        System.out.println("command: " + command);
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer read(DataInputStream in, int size) throws IOException {
        byte[] b = new byte[size];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
