/*
 * Plain holder of an integer id and a name, defaulting to zero and empty.
 */
package genel.tarti.tanita.model;

public class MApiTarti {

    public int id;
    public String name;

    public MApiTarti() {
        id = 0;
        name = "";
    }
}
