package ads;

/**
 * @desc a native ad entry; only named by GameAdController, nothing uses it yet
 */
public class NativeAdItem {
}
