// Stand-in for the HAL library and the instrument it drives: hands out the HAL stand-in.
package fr.m2m.hal;

public class CaptureHalApiProvider {
    public static IHAL getHAL() {
        return new CaptureHal();
    }
}
