package com.garretix.cphone.app.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes APK files for the tests: a zip with a binary AndroidManifest.xml (package, versionCode, versionName) and filler. */
class TestApk {
    static File write(File dir, String fileName, String packName, int versionCode, int fillerBytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest(packName, versionCode));
            zip.putNextEntry(new ZipEntry("assets/filler.bin"));
            byte[] filler = new byte[fillerBytes];
            new Random(versionCode).nextBytes(filler);
            zip.write(filler);
        }
        return file;
    }

    /** The binary XML chunks: string pool, resource map, namespace, the manifest tag with three attributes. */
    static byte[] manifest(String packName, int versionCode) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", "1.0", packName};
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = data.size();
            byte[] chars = strings[i].getBytes(StandardCharsets.UTF_16LE);
            data.write(strings[i].length());
            data.write(0);
            data.write(chars, 0, chars.length);
            data.write(0);
            data.write(0);
        }
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        int stringsStart = 28 + 4 * strings.length;
        ByteBuffer body = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(0x001C0001).putInt(stringsStart + data.size()).putInt(strings.length).putInt(0).putInt(0)
                .putInt(stringsStart).putInt(0);
        for (int offset : offsets) {
            body.putInt(offset);
        }
        body.put(data.toByteArray());
        body.putInt(0x00080180).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        body.putInt(0x00100100).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        body.putInt(0x00100102).putInt(36 + 3 * 20).putInt(1).putInt(-1).putInt(-1).putInt(5)
                .putInt(0x00140014).putInt(3).putInt(0);
        body.putInt(3).putInt(0).putInt(-1).putInt(8 | 0x10 << 24).putInt(versionCode);
        body.putInt(3).putInt(1).putInt(6).putInt(8 | 0x03 << 24).putInt(6);
        body.putInt(-1).putInt(4).putInt(7).putInt(8 | 0x03 << 24).putInt(7);
        body.putInt(0x00100103).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(5);
        body.putInt(0x00100101).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        ByteBuffer doc = ByteBuffer.allocate(8 + body.position()).order(ByteOrder.LITTLE_ENDIAN);
        doc.putInt(0x00080003).putInt(8 + body.position()).put(body.array(), 0, body.position());
        return doc.array();
    }
}
