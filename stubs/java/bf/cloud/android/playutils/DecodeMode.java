// Stand-in for the BF cloud player SDK's DecodeMode: how a stream is decoded. Only remembered by the
// stand-in player, which decodes nothing.
package bf.cloud.android.playutils;

public enum DecodeMode {
    AUTO, SOFT
}
