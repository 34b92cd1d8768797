// Stand-in for NeoForge's ViewportEvent; a changed fog distance counts only if RenderFog is cancelled.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private float farPlaneDistance;

        public RenderFog(float farPlaneDistance) {
            this.farPlaneDistance = farPlaneDistance;
        }

        public float getFarPlaneDistance() { return farPlaneDistance; }

        /**
         * Only the far plane is kept, whereas NeoForge's RenderFog also carries the near plane,
         * fog mode and shape.
         */
        public void scaleFarPlaneDistance(float factor) { farPlaneDistance *= factor; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(float red, float green, float blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        public void setRed(float red) { this.red = red; }

        public float getGreen() { return green; }

        public void setGreen(float green) { this.green = green; }

        public float getBlue() { return blue; }

        public void setBlue(float blue) { this.blue = blue; }
    }
}
