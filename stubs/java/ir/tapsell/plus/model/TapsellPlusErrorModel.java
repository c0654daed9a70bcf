// Stand-in for the Tapsell Plus ad SDK's error model.
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
