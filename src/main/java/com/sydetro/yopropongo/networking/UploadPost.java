package com.sydetro.yopropongo.networking;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * A multipart POST of the params sent off the UI thread; see BaseRequest. execute(filePath) also
 * uploads that file as the "avatar" field, execute() sends the params alone.
 */
public abstract class UploadPost extends BaseRequest {

    private static final String BOUNDARY = "----OwlUploadBoundary7MA4YWxkTrZu0gW";

    private final Hashtable<String, String> params;

    public UploadPost(Hashtable<String, String> params, String url) {
        super(url, null);
        this.params = params;
    }

    @Override
    String contentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    byte[] body(String... args) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n");
        }
        if (args.length > 0 && args[0] != null) {
            File file = new File(args[0]);
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
