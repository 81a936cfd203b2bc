package io.bidmachine.util.gradient;

public final class ShaderFloatSetter {

    /**
     * Forwards to setFloatUniform on the shader. A null shader throws NullPointerException.
     */
    public static void setFloat(GradientShader shader, String
            name, float value) {
        shader.setFloatUniform(name, value);
    }
}
