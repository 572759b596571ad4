/*
 * Finds a firmware package among the app's assets and unpacks its JSON into name, model, minimum
 * firmware, base address, signature, image and optional release notes. findFirmware returns the
 * raw text, a constructor wraps it, isInvalid checks the required keys and parse fills the fields,
 * which stay null until parse runs. parse dereferences json directly, so text that was not valid
 * JSON has to be caught by isInvalid first.
 */
package device.protocol;

import android.content.res.AssetManager;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareInfo {
    static private String parseFileVersion(String filename) {
        // null for a name with fewer than two underscores
        final String[] parts = filename.split("_");
        // The version is the third underscore-separated field up to its first dot, so
        // "fw_x_123.json" gives "123".
        return parts.length > 2 ? parts[2].split("\\.")[0] : null;
    }

    public static String findFirmware(AssetManager assets, String version) {
        try {
            for (String filename : assets.list("firmware")) {

                // The scan ends at the first asset name without a version field and returns null
                // without looking at later names.
                if (parseFileVersion(filename) == null) {
                    return null;
                }

                if (parseFileVersion(filename).equals(version)) {
                    String firmwarePath = "firmware".concat("/").concat(filename);
                    InputStream fis = assets.open(firmwarePath);
                    // Reads the asset with one read call into a buffer sized by available() and
                    // decodes it with the platform default charset.
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    return new String(buffer);
                }
            }
        } catch (IOException ex) {
            return null;
        }
        return null;
    }

    private final JSONObject json;
    private String name;
    private String model;
    private byte[] baseAddress;
    private byte[] signature;
    private byte[] image;
    private String minFirmware;
    private JSONArray bugfixes;
    private JSONArray features;

    public boolean isInvalid() {
         // Identifier is not checked here although parse reads it, so a file without it passes
         // this check and parse then throws JSONException.
         return json == null || !json.has("Name") || !json.has("Model") || !json.has("MinFW") || !json.has("BaseAddr") ||
                 !json.has("Signature") || !json.has("Image");
    }

    public FirmwareInfo(String file) {
        JSONObject obj = null;

        try {
            obj = new JSONObject(file);
        } catch (JSONException ignored) {
        }
        // Bad JSON is not reported by the constructor; it leaves json null, which isInvalid
        // reports.
        this.json = obj;
    }

    public FirmwareInfo(JSONObject file) {
        this.json = file;
    }


    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    byte[] getBaseAddress() {
        return baseAddress;
    }

    private void setBaseAddress(byte[] baseAddress) {
        this.baseAddress = baseAddress;
    }

    public String getModel() {
        return model;
    }

    private void setModel(String model) {
        this.model = model;
    }

    private void setIdentifier(String identifier) {
    }

    public byte[] getImage() {
        return image;
    }

    private void setImage(byte[] image) {
        this.image = image;
    }

    public String getMinFirmware() {
        return minFirmware;
    }

    private void setMinFirmware(String minFirmware) {
        this.minFirmware = minFirmware;
    }

    public byte[] getSignature() {
        return signature;
    }

    private void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void parse() throws JSONException {
        setName(json.getString("Name"));
        setModel(json.getString("Model"));
        setIdentifier(json.getString("Identifier"));
        setMinFirmware(json.getString("MinFW"));
        // BaseAddr is hex text after an 'x' and is stored little-endian: "0x08004000" gives {0x08,
        // 0x00, 0x40, 0x00}, reversed to {0x00, 0x40, 0x00, 0x08}.
        setBaseAddress(ByteUtils.reverse(ByteUtils.hexToBytes(json.getString("BaseAddr").split("x")[1])));
        // Signature is Base64 of ASCII hex text, so it is decoded twice; hexToBytes returns null
        // for non-hex text, which throws below.
        byte[] signatureData = ByteUtils.hexToBytes(new String(Base64.decode(json.getString("Signature"), Base64.DEFAULT), StandardCharsets.US_ASCII));
        if (signatureData != null)
            setSignature(signatureData);
        else
            throw new IllegalArgumentException("signature is false");

        setImage(Base64.decode(json.getString("Image"), Base64.DEFAULT));
        if (json.has("ReleaseNotes")) {
            // ReleaseNotes holds JSON as a string and is parsed a second time; Features and
            // Bugfixes are optional and stay null when absent.
            JSONObject releaseNote = new JSONObject(json.getString("ReleaseNotes"));
            if (releaseNote.has("Features"))
                setFeatures(releaseNote.getJSONArray("Features"));
            if (releaseNote.has("Bugfixes"))
                setBugfixes(releaseNote.getJSONArray("Bugfixes"));
        }
    }

    public JSONArray getBugfixes() {
        return bugfixes;
    }

    public void setBugfixes(JSONArray bugfixes) {
        this.bugfixes = bugfixes;
    }

    public JSONArray getFeatures() {
        return features;
    }

    public void setFeatures(JSONArray features) {
        this.features = features;
    }
}
