package sygr.pots.app.model.trans;

import java.io.Serializable;
import java.time.Instant;

/**
* RegistrationInfo - Details of the registration of an installation
*
* An instance of this class holds what MasterDataAtUtil read from the
* registration key: the key itself, the flags about its state, the number of
* servers, the expiry and the registered domain. Ident keeps one (field reg),
* and marks it when the running installation does not match it.
*
* The code reads and writes the fields directly; the getters are for the
* callers that use them.
*
*/
public class RegistrationInfo implements Serializable {

    // The encoded registration key, "" when there is none
    public String regkey = "";
    // No key was found in the database
    public boolean keynotfoundindb = false;
    // The key could not be read or is not valid
    public boolean invalidkey = false;
    // Runs as a trial version
    public boolean trialversion = false;
    // The installation host belongs to the registered domain
    public boolean correctdomain = false;
    // Number of servers (active systems) the key allows
    public int maxservers = 0;
    // Expiry date of the key, and its text as written in the key
    public Instant expiry = Instant.ofEpochMilli(0L);
    public String expirytext = "";
    // Days since the expiry, once it has passed
    public long expireddays = 0;
    // Expired, but within the grace period
    public boolean expiredwithingrace = false;
    // Days left in the grace period
    public long daystolock = 0;
    // Expired beyond the grace period
    public boolean expired = false;
    // Registered domain (or part of it)
    public String domain = "";
    // The installation does not match the registration (hosts or number of servers)
    public boolean cheating = false;

    // Getters

    public String getExpirytext() {
        if (expirytext == null) return ""; else return expirytext;
    }

    public int getMaxservers() {
        return maxservers;
    }

    public String getDomain() {
        if (domain == null) return ""; else return domain;
    }
}
