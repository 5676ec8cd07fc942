package cloudserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CloudServerTest {

    private CloudServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = new CloudServer(0);
        base = server.infoServerUrl().replace(CloudServer.INFO_SERVER_PATH, "/");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void login2ChecksTheRsaEncryptedPassword() throws Exception {
        String right = post("Controllers/mobilev2/bd/login2", login("Demo#2024"));
        assertTrue(right, right.startsWith("{\"success\":true,\"bdToken\":"));
        assertTrue(right, right.contains("\"1C:CA:E3:20:00:11\""));
        assertEquals("{\"success\":false,\"message\":\"Invalid user name or password\"}",
                post("Controllers/mobilev2/bd/login2", login("demo")));
    }

    @Test
    public void uploadedPingsAreKeptAndAssetLinksShowInTheTagInfo() throws Exception {
        String token = post("Controllers/mobilev2/bd/login2", login("Demo#2024")).split("\"")[5];
        ByteBuffer body = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{0x1C, (byte) 0xCA, (byte) 0xE3, 0x20, 0, 0x12})
                .put((byte) 7).putShort((short) 1).putShort((short) 7).put("CL-2001".getBytes()).putInt(1000201)
                .put((byte) 23).put(new byte[]{0x1C, (byte) 0xCA, (byte) 0xE3, 0x20, 0, 0x21, -70, 3}).putInt(1700000100).putInt(1700000000)
                .putDouble(52.1).putDouble(4.3).putDouble(1.2).put((byte) 0);
        post("Controllers/DataUploader.ashx?bdToken=" + token, body.array(), body.position());

        Upload upload = server.uploads().get(0);
        Map<String, Object> ping = upload.records(23).get(0);
        assertEquals("1C:CA:E3:20:00:12", upload.hubMac);
        assertEquals("1C:CA:E3:20:00:21", ping.get("mac"));
        assertEquals(-70, ping.get("rssi"));
        String tag = post(CloudServer.TAG_INFO_PATH, ("bdToken=" + token + "&MacAddress=1C:CA:E3:20:00:21").getBytes(), -1);
        assertTrue(tag, tag.contains("\"coolerId\":\"CL-2001\""));
    }

    private static byte[] login(String password) throws Exception {
        return ("bdId=" + encrypt("demo@lanratro.test") + "&password=" + encrypt(password) + "&isEncrypted=1").getBytes();
    }

    /** As the app encrypts: RSA/ECB/PKCS1Padding with its public key, Base64 without line breaks. */
    private static String encrypt(String text) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("src/main/resources/com/torneren/rsaencryption/public_key.pem")));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----|\\s", "")))));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes())), "UTF-8");
    }

    private String post(String path, byte[] form) throws Exception {
        return post(path, form, -1);
    }

    /** A length of -1 posts a form, else that many bytes as a binary body. */
    private String post(String path, byte[] body, int length) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", length < 0 ? "application/x-www-form-urlencoded" : "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body, 0, length < 0 ? body.length : length);
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new String(reply.toByteArray(), StandardCharsets.UTF_8);
    }
}
