/* Stand-in for GeckoLib (stubs/, not part of the mod): only the members the mod calls. */
package software.bernie.geckolib.constant.dataticket;

public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() {
        return id;
    }

    public Class<? extends D> objectType() {
        return objectType;
    }
}
