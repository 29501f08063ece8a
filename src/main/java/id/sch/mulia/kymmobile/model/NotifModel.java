/*
 * Holds one notification with an Integer id and three strings, judul, isi_pengumuman and tanggal,
 * all set by the single constructor. Only id has a setter; the three strings have getters only.
 */
package id.sch.mulia.kymmobile.model;

public class NotifModel {
    Integer id = 0;
    String judul = null;
    String isi_pengumuman = null;
    String tanggal = null;

    public NotifModel(Integer id, String judul, String isi_pengumuman, String tanggal) {
        this.id = id;
        this.judul = judul;
        this.isi_pengumuman = isi_pengumuman;
        this.tanggal = tanggal;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJudul() {
        return judul;
    }

    public String getIsi_pengumuman() {
        return isi_pengumuman;
    }

    public String getTanggal() {
        return tanggal;
    }
}
