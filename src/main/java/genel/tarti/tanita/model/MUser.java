/*
 * Holds a user's personal, address and company details as public fields. Text fields default to
 * empty strings, gender, bodyType and city to -1, and the other numbers to zero. City and district
 * can also be set from text ids.
 */
package genel.tarti.tanita.model;

public class MUser {

    public String name;
    public String surname;
    public String birthDate;
    public String phone;
    public int gender;

    public int height;
    public int bodyType;

    public String address;
    public String postalCode;
    public int city;
    public int district;

    public String companyName;
    public int profession;
    public String taxAdministration;
    public String taxNumber;


    public MUser() {

        name = "";
        surname = "";
        birthDate = "";
        phone = "";
        gender = -1;

        height = 0;
        bodyType = -1;

        address = "";
        postalCode = "";
        city = -1;
        district = 0;

        companyName = "";
        profession = 0;
        taxAdministration = "";
        taxNumber = "";

    }

    public void setCity(String cityId) {
        // Integer.valueOf parses the text and the result is unboxed to int, so "12" gives 12; null
        // or non-numeric text throws NumberFormatException.
        city = Integer.valueOf(cityId);
    }

    public void setDistrict(String districtId) {
        district = Integer.valueOf(districtId);
    }

}
