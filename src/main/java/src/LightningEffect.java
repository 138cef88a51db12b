/*
 * An M3G group that draws lightning as a chain of stretched, textured segments, each hop ending on
 * a randomly chosen brick from GameScene.cells that is then told to begin landing. The constructor
 * places the first segment from the given point. Every tenth update call adds a segment during the
 * first four intervals and, from the second interval on, drops the oldest. When no segment is
 * left, the effect passes itself to ResourceImage.removeEffect. The texture and source mesh are
 * static, so all instances flicker together.
 */
package src;

import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class LightningEffect extends Group {
    /**
     * Marks the current chain end; attachSegment moves it to each brick it reaches, so the next
     * segment starts there.
     */
    private int posX;
    private int posY;
    private int stage = 0;
    private int tick = 0;
    private Vector segments = null;
    private static Texture2D lightTexture = GameUtils.createTexture("/res/lightening.png", true);
    private static Mesh lightMesh = GameScene.borderMesh;

    public LightningEffect(int x, int y) {
        segments = new Vector();
        this.posX = x;
        this.posY = y;
        attachSegment();
    }

    public final void update() {
        tick++;
        // If every attach finds a brick, the group holds 2, 2, 2, 2, 1 and 0 segments after ticks
        // 10 to 60, and removes itself at tick 70.
        if (tick == 10) {
            if (stage < 4) {
                attachSegment();
            }
            tick = 0;
            stage++;
            if (stage >= 2) {
                if (segments.size() > 0) {
                    removeChild((Mesh)segments.elementAt(0));
                    segments.removeElementAt(0);
                } else {
                    ResourceImage.removeEffect(this);
                }
            }
        }
        // A random 0 or 180 degree turn and a scale of -1 or 1 on each axis, from (r << 1) - 1,
        // redraw the shared texture differently on every call.
        lightTexture.setOrientation(GameUtils.randomInt(2, false) * 180, 0.0F, 0.0F, 1.0F);
        lightTexture.setScale((GameUtils.randomInt(2, false) << 1) - 1, (GameUtils.randomInt(2, false) << 1) - 1, 1.0F);
    }

    private void attachSegment() {
        int newX = 0;
        int newY = 0;
        int size;
        if ((size = GameScene.cells.size()) > 0) {
            int startIndex = GameUtils.randomInt(size, false);
            boolean found = false;
            int index = startIndex;
            while (index < size) {
                BrickPiece piece;
                // A target must not be falling, must have position[2] below 5, and must lie more
                // than 40 units from the chain end on at least one axis. A forward scan from a
                // random index falls back to a backward scan from that same index.
                if ((piece = (BrickPiece)GameScene.cells.elementAt(index)).fallTimer != 0 || piece.position[2] >= 5 || Math.abs(this.posX - piece.position[0]) <= 40 && Math.abs(this.posY - piece.position[1]) <= 40) {
                    index++;
                    continue;
                }
                newX = piece.position[0];
                newY = piece.position[1];
                found = true;
                piece.beginLanding();
                break;
            }
            if (!found) {
                for (int k = startIndex; k >= 0; k--) {
                    BrickPiece piece;
                    if ((piece = (BrickPiece)GameScene.cells.elementAt(k)).fallTimer == 0 && piece.position[2] < 5 && (Math.abs(this.posX - piece.position[0]) > 40 || Math.abs(this.posY - piece.position[1]) > 40)) {
                        newX = piece.position[0];
                        newY = piece.position[1];
                        found = true;
                        piece.beginLanding();
                        break;
                    }
                }
            }
            if (found) {
                Mesh mesh = GameUtils.cloneMeshWithTexture(lightMesh, lightTexture, true, true);
                // The segment is centred between its two endpoints at depth 2, turned to their
                // direction and stretched along x by half their distance.
                float angle = 180.0F - (float)Math.toDegrees(GameUtils.atan2(this.posX - newX, this.posY - newY));
                mesh.setTranslation((this.posX + newX) / 2.0F, (this.posY + newY) / 2.0F, 2.0F);
                mesh.setOrientation(angle + 90.0F, 0.0F, 0.0F, 1.0F);
                mesh.setScale(GameUtils.hypot(this.posX - newX, this.posY - newY) / 2.0F, 12.5F, 1.0F);
                // With depth writes off and layer 3 set, segments blend over the scene without
                // occluding what is drawn after them.
                mesh.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
                mesh.getAppearance(0).setLayer(3);
                segments.addElement(mesh);
                addChild(mesh);
            } else {
                ResourceImage.removeEffect(this);
            }
        } else {
            ResourceImage.removeEffect(this);
        }
        this.posX = newX;
        this.posY = newY;
    }
}
