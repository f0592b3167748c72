/*
 * Holds one contact for Gson mapping. The SerializedName keys fix the JSON names, so renaming a
 * field leaves the JSON format unchanged.
 */
package app.notch;

import com.google.gson.annotations.SerializedName;

public final class ContactInfo {
    @SerializedName("contactId")
    public Long contactId;
    @SerializedName("name")
    public String name;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("photoUri")
    public String photoUri;
    @SerializedName("isEditContact")
    public boolean isEditContact;

    public ContactInfo(Long contactId, String name, String phoneNumber, String photoUri) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
        // New instances always start with isEditContact set to false.
        this.isEditContact = false;
    }
}
