package id.sch.mulia.kymmobile.model;

/**
 * One row of the Account tab: its type, the name it belongs to and its number.
 */
public class Account {
    String account_type;
    String account_name;
    String account_number;

    /**
     * Values are stored as given, nulls included; nothing is checked.
     */
    public Account(String account_type, String account_name, String account_number) {
        this.account_type = account_type;
        this.account_name = account_name;
        this.account_number = account_number;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_number() {
        return account_number;
    }
}
