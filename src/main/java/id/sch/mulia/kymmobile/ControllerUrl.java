/*
 * Builds the server endpoint addresses the app calls. A base address is read once when an instance
 * is constructed, and each getter appends a fixed API route to it.
 */
package id.sch.mulia.kymmobile;

public class ControllerUrl {
    private String URL  = "";

    public ControllerUrl() {
        setURL();
    }

    //SETTING URL KE SERVER
    void setURL() {
        URL = System.getProperty("kymmobile.server.url", "http://school.example/sis/index.php?r=");
    }

    public String getURLcekNoHpEmail() {
        return URL + "api/android/cek_no_hp_email";
    }

    public String getURLsaveNoHpEmail(){
        return URL + "api/android/save_no_hp_email";
    }

    public String getURLgetAkun(){
        return URL + "api/android/get_akun";
    }

    public String getURLgetNotif(){
        return URL + "api/android/get_notif";
    }

    public String getURLsekolahTujuan(){
        return URL + "api/android/get_sekolah_tujuan";
    }

    public String getURLprosesFormKonfirmasi(){
        return URL + "api/android/proses_form_konfirmasi";
    }

    public String getURLkelasTujuan(){
        return URL + "api/android/get_kelas";
    }

    public String getURLsiswaTujuan(){
        return URL + "api/android/get_siswa";
    }

    public String getURLRekeningBank(){
        return URL + "api/android/get_bank";
    }

    public String getURLsimpanKonfirmasi(){
        return URL + "api/android/simpan_konfirmasi_transfer";
    }

    public String getURLgetDetailKonfirmasi(){
        return URL + "api/android/get_detail_konfirmasi";
    }

    public String getURLuploadKonfirmasi() { return URL + "api/android/upload_bukti_konfirmasi"; }

    public String getURLgetBiodataPsb() { return URL + "api/android/get_biodata_psb"; }

    public String getURLupdateToken() { return URL + "api/android/update_token_fcm"; }

}
