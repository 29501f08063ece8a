/*
 * Holds a mutable pair of strings, id and isi; the single constructor always overwrites the null
 * defaults, and the setters change them later.
 */
package id.sch.mulia.kymmobile.model;

public class Biodata {
    String id = null;
    String isi = null;

    public Biodata(String id, String isi) {
        this.id = id;
        this.isi = isi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsi() {
        return isi;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }
}
