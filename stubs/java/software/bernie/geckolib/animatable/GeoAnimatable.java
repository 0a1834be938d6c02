/* Stand-in for GeckoLib (stubs/, not part of the mod): only the members the mod calls. */
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
    double getTick(Object object);
}
