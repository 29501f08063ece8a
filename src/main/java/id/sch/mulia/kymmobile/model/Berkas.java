package id.sch.mulia.kymmobile.model;

/**
 * An admission file: its name, its status text and whether it is uploaded ("0" when not).
 */
public class Berkas {
    String nama;
    String status;
    /**
     * Kept as text, so compare it with equals("0"), not ==.
     */
    String upload;

    public Berkas(String nama, String status, String upload) {
        this.nama = nama;
        this.status = status;
        this.upload = upload;
    }

    public String getNama() {
        return nama;
    }

    public String getStatus() {
        return status;
    }

    public String getUpload() {
        return upload;
    }
}
