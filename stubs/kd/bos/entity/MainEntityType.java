// Stand-in for the host platform: an entity's metadata; its app id is the number's prefix before the first "_".
package kd.bos.entity;

public class MainEntityType {

    private final String number;

    public MainEntityType(String number) {
        this.number = number;
    }

    public String getAppId() {
        int end = number.indexOf('_');
        return end < 0 ? number : number.substring(0, end);
    }
}
