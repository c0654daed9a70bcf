// Stand-in for the Tapsell Plus ad SDK's banner sizes.
package ir.tapsell.plus;

public enum TapsellPlusBannerType {
    BANNER_320x50
}
