// Stand-in for the BF cloud player SDK's BFVRConst: the VR render, control and eye modes the app sets
// on its players. Plain values; nothing is rendered.
package bf.cloud.android.base;

public final class BFVRConst {

    public enum RenderMode {
        NORMAL, SPHERE, SKY_BOX, SEMI_SPHERE
    }

    public enum ControlMode {
        GYROSCOPE, TOUCH
    }

    public enum EyeNum {
        SINGLE, DOUBLE
    }

    private BFVRConst() {
    }
}
