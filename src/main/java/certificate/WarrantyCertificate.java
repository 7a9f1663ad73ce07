/*
 * Writes a warranty certificate as a UTF-8 text file under the app's files directory and returns
 * that file. The caller fills a Details object. create names the file after the warranty number or
 * the IMEI, cleaned down to file-safe characters, and builds each line through or, which turns
 * blank fields into a dash.
 */
package certificate;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The warranty certificate of an activation, written as a text file in the app's files dir. */
public class WarrantyCertificate {

    /** What the certificate shows; unset fields stay "" and print as "—". */
    public static class Details {
        public String warrantyNumber = "", planLabel = "", price = "", startDate = "", expiryDate = "",
                issueDate = "", imei = "", customerName = "", customerMobile = "",
                retailerName = "", retailerMobile = "";
    }

    /** Writes files/warranty/warranty_<number or IMEI>.txt and returns the file. */
    public static File create(Context context, Details d) throws IOException {
        File dir = new File(context.getFilesDir(), "warranty");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        // When the warranty number is blank the IMEI names the file; when both are blank the id is
        // "—", which the next line turns into "_".
        String id = or(d.warrantyNumber).equals("—") ? or(d.imei) : d.warrantyNumber;
        // Every character other than letters, digits, _ and - becomes _, so "WN/24 01" gives
        // warranty_WN_24_01.txt.
        File file = new File(dir, "warranty_" + id.replaceAll("[^A-Za-z0-9_-]", "_") + ".txt");
        String text = "WARRANTY CERTIFICATE\n\n"
                + "Warranty No : " + or(d.warrantyNumber) + "\n"
                + "Plan        : " + or(d.planLabel) + "\n"
                + "Price       : " + (or(d.price).equals("—") ? "—" : "\u20B9" + d.price) + "\n"
                + "Valid from  : " + or(d.startDate) + "\n"
                + "Valid until : " + or(d.expiryDate) + "\n"
                + "Device IMEI : " + or(d.imei) + "\n\n"
                + "Customer    : " + or(d.customerName) + " (" + or(d.customerMobile) + ")\n"
                + "Retailer    : " + or(d.retailerName) + " (" + or(d.retailerMobile) + ")\n"
                + "Issued on   : " + or(d.issueDate) + "\n";
        // A certificate with the same id is overwritten, and the stream is closed even when the
        // write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String or(String s) {
        // Trims what it returns, so " 123 " prints as "123".
        return s == null || s.trim().isEmpty() ? "—" : s.trim();
    }
}
