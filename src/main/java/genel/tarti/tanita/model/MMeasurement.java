/*
 * Serializable record of one body measurement: the person's age, gender, height and body type,
 * plus weight, composition readings and a date string. Gender and bodyType default to -1, the
 * other numbers to zero and the date to empty.
 */
package genel.tarti.tanita.model;

import java.io.Serializable;

public class MMeasurement implements Serializable {

    public int id;

    public int age;
    public int gender;
    public int height;

    public int bodyType;

    public double weight;
    public double muscleMass;
    public double bodyWaterRate;
    public double boneMass;
    public double fatRate;
    public int visceralFat;

    public String date;

    public MMeasurement() {

        id = 0;

        age = 0;
        gender = -1;
        height = 0;
        bodyType = -1;

        weight = 0.0;
        muscleMass = 0.0;
        bodyWaterRate = 0.0;
        boneMass = 0.0;
        fatRate = 0.0;
        visceralFat = 0;

        date = "";

    }

}
