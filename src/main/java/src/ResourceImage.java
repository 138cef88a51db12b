/*
 * Loads one image from a bundled resource by decoding it through XorInputStream, and also gathers
 * static helpers that act on GameScene's shared ball, brick and effect vectors. The ball helpers
 * split, release, rescale, re-animate or re-speed every ball, and the brick helpers retexture
 * cells or wake bricks of a given type. The refresh helpers rebuild images and then reapply the
 * scene theme and the optional camera flash.
 */
package src;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceImage {
   /**
    * Stays null when decoding fails in the path constructor.
    */
   Image image;
   
   public static void splitAll() {
      boolean blocked = BrixCanvas.bottomLeftHeld || BrixCanvas.keyStates[7];

      if(!blocked) {
         int count = GameScene.balls.size();

         // Only the balls present before splitting are visited; new ones are appended past count.
         for(int index = 0; index < count; index++) {
            BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
            if(ball.stateTimer == 0) {
               float velX = ball.velocity[0];
               float velY = ball.velocity[1];
               float posX = ball.position[0];
               float posY = ball.position[1];
               // Frame, animation state and hold timer are captured first so the twin starts in
               // the same state as the original.
               int frame = ball.frameIndex;
               int anim = ball.animState;
               int hold = ball.holdTimer;
               // Worked example: velocity (1, 0) doubles to (2, 0); the original then gets (2, 0)
               // + (0, 1) = (2, 1) and the twin gets (2, 0) + (0, -1) = (2, -1), so the pair fan
               // out on either side of the old heading before normalising.
               float doubledX = velX * 2.0F;
               float doubledY = velY * 2.0F;
               ball.velocity = BallSprite.addVectors(new float[]{doubledX, doubledY}, new float[]{-velY, velX});
               ball.normalizeVelocity();
               BallSprite twin = new BallSprite(frame);
               GameScene.scene.addChild(twin);
               GameScene.balls.addElement(twin);
               twin.velocity = BallSprite.addVectors(new float[]{doubledX, doubledY}, new float[]{velY, -velX});
               twin.normalizeVelocity();
               twin.position[0] = posX;
               twin.position[1] = posY;
               twin.setTranslation(posX, posY, 5.0F);
               twin.setAnimState(anim);
               twin.holdTimer = hold;
            }
         }
      }

   }

   public ResourceImage() {}

   public static void releaseCaughtBalls() {
      for(int index = 0; index < GameScene.balls.size(); ++index) {
         BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
         if(ball.caught) {
            // The horizontal launch speed comes from where the ball was caught, and the vertical
            // speed is twice Paddle.edgeY.
            ball.velocity[0] = ball.catchOffset;
            ball.velocity[1] = Paddle.edgeY << 1;
            ball.normalizeVelocity();
            ball.caught = false;
         }
      }

      // The paddle unlocks only after every caught ball has been released.
      Paddle.locked = false;
   }

   public static void applyScaleAll(boolean larger) {
      // The size level changes first so that each ball then gets the new scaleUnit, applied as
      // three times that unit on all axes.
      BallSprite.adjustSize(larger);

      for(int index = 0; index < GameScene.balls.size(); ++index) {
         BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
         ball.setScale(BallSprite.scaleUnit * 3, BallSprite.scaleUnit * 3, BallSprite.scaleUnit * 3);
      }

   }

   public static void applyEffect(int state) {
      for(int index = 0; index < GameScene.balls.size(); ++index) {
         BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
         ball.setAnimState(state);
      }

   }

   public static void changeBallSpeed(boolean twice, boolean faster) {
      // The old level is kept so the maximum-speed banner appears only on the call that reaches
      // level 10, not on later calls already at 10.
      int previousLevel = BallSprite.speedLevel;
      BallSprite.adjustSpeed(twice, faster);

      for(int index = 0; index < GameScene.balls.size(); ++index) {
         BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
         ball.wasContact = false;
      }

      if(BallSprite.speedLevel == 10 && BallSprite.speedLevel != previousLevel) {
         GameScene.showBanner("> " + (String)Translations.strings.get("maxSpeed") + " <", Paddle.x >> 1);
      }

      GameScene.stateTimer = 0;
   }

   public static void addCounter(int slot, int amount) {
      // A pillar is spawned only when the slot's counter is still zero, that is, on the first
      // addition.
      if(GameScene.flags[slot] == 0) {
         GameScene.spawnPillar(slot);
      }

      GameScene.flags[slot] += amount;
   }

   public static void spawnTimers() {
      triggerType(7);
      triggerType(30);
   }

   public static void removeEffect(LightningEffect effect) {
      GameScene.scene.removeChild(effect);
      GameScene.effects.removeElement(effect);
   }

   public static void updateAll() {
      int count = GameScene.cells.size();
      for(int index = 0; index < count; ++index) {
         BrickPiece brick = (BrickPiece)GameScene.cells.elementAt(index);
         brick.setTexture2(brick.type);
      }

      GameScene.applyTheme(GameScene.themeIndex);
      if(CareerWorld.option134On) {
         GameScene.camera.triggerFlash();
      }

   }

   public static void triggerType(int type) {
      int count = GameScene.cells.size();
      for(int index = 0; index < count; ++index) {
         BrickPiece brick = (BrickPiece)GameScene.cells.elementAt(index);
         if(brick.type == type) {
            // Type 30 bricks are given 15 hits before they start landing; every matching brick is
            // then shielded.
            if(type == 30) {
               brick.hits = 15;
            }

            brick.beginLanding();
            brick.shielded = true;
         }
      }

   }

   public static void updateEntities() {
      int ballCount = GameScene.balls.size();
      for(int index = 0; index < ballCount; ++index) {
         BallSprite ball = (BallSprite)GameScene.balls.elementAt(index);
         ball.updateImage();
      }

      int spriteCount = GameScene.sprites.size();
      for(int index = 0; index < spriteCount; ++index) {
         ((Particle)GameScene.sprites.elementAt(index)).updateImage();
      }

      GameScene.light.setIntensity(0.0F);
      GameScene.applyTheme(GameScene.themeIndex);
      if(CareerWorld.option134On) {
         GameScene.camera.triggerFlash();
      }

   }

   /**
    * Image data is read through XorInputStream, so each byte in the resource is XORed before
    * decoding; failures are printed and leave image null.
    */
   public ResourceImage(String path) {
      InputStream stream = this.getClass().getResourceAsStream(path);

      try {
         this.image = Image.createImage(new XorInputStream(stream));
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Error in Img.constructor: ").append(path).append("; ").append(e).toString());
      }

      try {
         stream.close();
      } catch (Exception e) {
         // A missing resource has no stream to close.
      }

   }

   /**
    * Returns null when the resource could not be decoded.
    */
   public Image getImage() {
      return this.image;
   }
}
