// Stand-in for the school's server (index.php?r=api/android/<name>), which can't be had here: a
// small server on the JDK's HTTP server, on this machine only. It answers the app's form POSTs with
// JSON computed from data.json beside it, and keeps in memory what the app saves.
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    /** The fields of a transfer confirmation, under the names the app posts them with. */
    private static final String[] CONFIRMATION_FIELDS = {"sekolah", "kode_konfirmasi", "gelombang", "nama",
            "asal_sekolah", "hp", "tgl", "nominal_tf", "bank", "referensi", "pentransfer", "nama_rekening"};

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> issuedCodes = new HashSet<>();
    private final Map<Integer, JSONObject> confirmations = new HashMap<>();
    private final Map<Integer, byte[]> proofs = new HashMap<>();
    private int lastCode;
    private int lastId;

    /** Loads data.json and starts serving on a free port of the loopback address. */
    public SchoolServer() throws IOException, JSONException {
        data = new JSONObject(new String(readAll(SchoolServer.class.getResourceAsStream("data.json")),
                StandardCharsets.UTF_8));
        JSONObject known = data.getJSONObject("phones");
        for (Iterator<String> emails = known.keys(); emails.hasNext(); ) {
            String email = emails.next();
            phones.put(email, known.getString(email));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's ControllerUrl takes, up to "r=". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?r=";
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject demoAccount() throws JSONException {
        return data.getJSONObject("demo_account");
    }

    public synchronized String phone(String email) {
        return phones.get(email);
    }

    public synchronized String token(String email) {
        return tokens.get(email);
    }

    public synchronized JSONObject confirmation(int id) {
        return confirmations.get(id);
    }

    public synchronized byte[] proof(int id) {
        return proofs.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null ? "" : query.replaceFirst(".*r=api/android/", "");
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=", ""), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }

        byte[] answer;
        try {
            answer = answer(name, params, files).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> files)
            throws JSONException {
        switch (name) {
            case "cek_no_hp_email": {
                String hp = phones.get(p.get("email"));
                return hp == null ? refused("Nomor HP belum diisi") : ok().put("hp", hp);
            }
            case "save_no_hp_email":
                if (isEmpty(p.get("email")) || isEmpty(p.get("hp"))) {
                    return refused("Nomor HP harus diisi");
                }
                phones.put(p.get("email"), p.get("hp"));
                tokens.put(p.get("email"), p.get("token"));
                return ok();
            case "update_token_fcm":
                if (isEmpty(p.get("email")) || isEmpty(p.get("token"))) {
                    return refused("Token harus diisi");
                }
                tokens.put(p.get("email"), p.get("token"));
                return ok();
            case "get_akun":
                return ok().put("account", accounts(phones.get(p.get("email"))));
            case "get_notif": {
                JSONArray rows = new JSONArray();
                JSONArray all = data.getJSONArray("pengumuman");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject notif = all.getJSONObject(i);
                    if (notif.getString("hp").equals(p.get("hp"))) {
                        rows.put(new JSONObject().put("id", notif.getInt("id")).put("judul", notif.getString("judul"))
                                .put("isi", notif.getString("isi")).put("tanggal", notif.getString("tanggal")));
                    }
                }
                return ok().put("account", rows);
            }
            case "get_sekolah_tujuan": {
                JSONArray rows = new JSONArray();
                JSONArray schools = data.getJSONArray("schools");
                for (int i = 0; i < schools.length(); i++) {
                    JSONObject school = schools.getJSONObject(i);
                    rows.put(new JSONObject().put("kode", school.getString("kode")).put("sekolah", school.getString("sekolah")));
                }
                return ok().put("account", rows);
            }
            case "get_kelas":
                return ok().put("account", listOf("kelas", p.get("departemen")));
            case "get_siswa":
                return ok().put("account", listOf("siswa", p.get("kelas")));
            case "proses_form_konfirmasi": {
                JSONObject school = school(p.get("departemen"));
                if (school == null) {
                    return refused("Sekolah tujuan tidak ditemukan");
                }
                JSONObject wave = school.optJSONObject("gelombang");
                if (wave == null) {
                    return refused("Pendaftaran " + school.getString("sekolah") + " belum dibuka");
                }
                String code = school.getString("kode") + "-" + (++lastCode);
                issuedCodes.add(code);
                return ok().put("id_gelombang", wave.getString("id")).put("gelombang", wave.getString("nama"))
                        .put("kode_konfirmasi", code);
            }
            case "get_bank": {
                JSONObject school = school(p.get("departemen"));
                JSONObject wave = school == null ? null : school.optJSONObject("gelombang");
                if (wave == null || !wave.getString("id").equals(p.get("idgelombang"))) {
                    return refused("Gelombang tidak ditemukan");
                }
                return ok().put("url_pernyataan", wave.getString("url_pernyataan"))
                        .put("biayaformulir", wave.getString("biaya")).put("account", school.getJSONArray("bank"));
            }
            case "simpan_konfirmasi_transfer": {
                if (!issuedCodes.contains(p.get("kode_konfirmasi"))) {
                    return refused("Kode konfirmasi tidak dikenal");
                }
                JSONObject saved = new JSONObject();
                for (String field : CONFIRMATION_FIELDS) {
                    saved.put(field, p.containsKey(field) ? p.get(field) : "");
                }
                confirmations.put(++lastId, saved);
                return ok().put("id_konfirmasi", lastId);
            }
            case "get_detail_konfirmasi": {
                Integer id = idOf(p.get("id_konfirmasi"));
                if (id == null) {
                    return refused("Konfirmasi tidak ditemukan");
                }
                JSONObject detail = new JSONObject(confirmations.get(id).toString());
                return detail.put("bukti", proofs.containsKey(id) ? "Y" : "N").put("sukses", 1);
            }
            case "upload_bukti_konfirmasi": {
                Integer id = idOf(p.get("id_konfirmasi"));
                if (id == null || files.get("bukti") == null || files.get("bukti").length == 0) {
                    return refused("Bukti transfer tidak dapat disimpan");
                }
                proofs.put(id, files.get("bukti"));
                return ok();
            }
            case "get_biodata_psb": {
                JSONObject psb = admission(p.get("nodaftar"));
                return psb == null ? refused("Nomor pendaftaran tidak ditemukan")
                        : new JSONObject(psb.toString()).put("sukses", 1);
            }
            default:
                return refused("Permintaan tidak dikenal");
        }
    }

    /** The transfer confirmations and admissions of a phone number, as rows of the Account tab. */
    private JSONArray accounts(String hp) throws JSONException {
        JSONArray rows = new JSONArray();
        if (hp == null) {
            return rows;
        }
        for (int id = 1; id <= lastId; id++) {
            JSONObject saved = confirmations.get(id);
            if (saved.getString("hp").equals(hp)) {
                rows.put(new JSONObject().put("type", "KONFIRMASI TRANSFER").put("name", saved.getString("nama"))
                        .put("number", String.valueOf(id)));
            }
        }
        JSONArray admissions = data.getJSONArray("psb");
        for (int i = 0; i < admissions.length(); i++) {
            JSONObject psb = admissions.getJSONObject(i);
            if (psb.getString("hp").equals(hp)) {
                rows.put(new JSONObject().put("type", "PSB").put("name", psb.getString("nama"))
                        .put("number", psb.getString("no_pendaftaran")));
            }
        }
        return rows;
    }

    private JSONArray listOf(String list, String key) throws JSONException {
        JSONArray rows = key == null ? null : data.getJSONObject(list).optJSONArray(key);
        return rows == null ? new JSONArray() : rows;
    }

    private JSONObject school(String kode) throws JSONException {
        return find(data.getJSONArray("schools"), "kode", kode);
    }

    private JSONObject admission(String nodaftar) throws JSONException {
        return find(data.getJSONArray("psb"), "no_pendaftaran", nodaftar);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The id of a saved confirmation, or null when the text names none. */
    private Integer idOf(String text) {
        try {
            int id = Integer.parseInt(text);
            return confirmations.containsKey(id) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("sukses", 1);
    }

    private static JSONObject refused(String pesan) throws JSONException {
        return new JSONObject().put("sukses", 0).put("pesan", pesan);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void parseForm(String body, Map<String, String> params) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into its fields and its files (the parts with a file name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);

        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= all.length && all[at + delimiter.length] != '-') {
            int partStart = at + delimiter.length + 2;
            int next = indexOf(all, delimiter, partStart);
            int headerEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                return;
            }
            String headers = new String(all, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(all, headerEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
