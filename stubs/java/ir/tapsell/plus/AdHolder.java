// Stand-in for the Tapsell Plus ad SDK's native ad holder.
package ir.tapsell.plus;

public class AdHolder {
}
