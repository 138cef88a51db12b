/*
 * A destructible brick that shares its source mesh's geometry but owns a duplicated appearance, so
 * each brick can change its texture on its own. The constructor reads a parameter array and halves
 * width and height into half-extents. update moves the brick within the slide limits GameScene
 * reports, or, once fallTimer has started, counts toward removal. onHit wears depth down or starts
 * a collapse through beginLanding, and land carries out the collapse effects and scoring on the
 * due phase. saveState and restoreState write and read the per-frame ring.
 */
package src;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * A brick mesh with position, half-extents, velocity and fall state, plus a 60-entry ring of
 * snapshots indexed by GameTicker.frame that restoreState rolls back to.
 */
public final class BrickPiece extends Mesh {
   /**
    * Translation as x, y, z; every change is pushed to the mesh with setTranslation so the array
    * and the node stay in step.
    */
   int[] position;
   /**
    * Half-width, half-height and full depth; scale is rebuilt as (half << 1) / 20 and depth / 20,
    * so half-width 10 and depth 40 give scales 1.0 and 2.0.
    */
   int[] size;
   /**
    * Below 20 picks its own texture index, 20 to 29 uses specialTextures[0], and 30 uses
    * specialTextures[1].
    */
   int type;
   /**
    * Bonus code handed to spawnBonus when the brick is destroyed, then cleared so it spawns at
    * most once.
    */
   int extra;
   /**
    * 0 while intact; beginLanding starts it, update adds one per frame and removes the brick at
    * 60, and restoreState counts it back down.
    */
   int fallTimer = 0;
   /**
    * Set after the destruction score is added; the mode 3 time bonus also checks it.
    */
   private boolean scored = false;
   /**
    * Incremented on every onHit; more than 15, or more than 30 for type 7, forces a collapse.
    */
   int hits = 0;
   /**
    * Eight colour variants of one brick image, built once and shared by all bricks.
    */
   private static Texture2D[] textures;
   /**
    * Only entries 0 and 1 are filled; the other six stay null.
    */
   private static Texture2D[] specialTextures;
   /**
    * A collapse is pending; land runs on the frame where GameScene.phase equals duePhase.
    */
   private boolean landed = false;
   /**
    * -1 means no pending change; otherwise the type to switch to on duePhase.
    */
   private int pendingTarget = -1;
   int duePhase;
   /**
    * Grows by 0.25 each sliding frame, so the brick sinks faster the longer it slides.
    */
   float slideOffset = 0.0F;
   /**
    * X and y step per frame; a component flips sign instead of moving when its slide limit is too
    * small.
    */
   int[] velocity;
   /**
    * When true, a destroyed brick does not use up a flags[26] charge.
    */
   boolean shielded = false;
   // Per-frame history, indexed by GameTicker.frame
   private int[][] savedVelocity = new int[60][2];
   private float[] savedSlideOffset = new float[60];
   private int[][] savedPosition = new int[60][3];
   /**
    * Only depth is saved, since the half-extents are set solely by the constructor.
    */
   private int[] savedSize = new int[60];

   static {
      // Each index 0 to 7 remaps Brick.png's channels into a separate colour, all built when the
      // class loads.
      Texture2D[] colored = new Texture2D[8];
      Image brick = GameUtils.loadImage("/res/Brick.png");

      for(int i = 0; i < 8; ++i) {
         colored[i] = new Texture2D(new Image2D(Image2D.RGB, GameUtils.remapChannels(brick, i, false)));
      }

      textures = colored;
      specialTextures = createSpecialTextures();
   }

   /**
    * params holds type, x, y, z, width, height, depth, extra and the x and y velocities, so it
    * needs at least ten entries.
    */
   public BrickPiece(Mesh mesh, int[] params) {
      super(mesh.getVertexBuffer(), mesh.getIndexBuffer(0), (Appearance)mesh.getAppearance(0).duplicate());
      this.position = new int[3];
      this.size = new int[3];
      this.velocity = new int[2];
      this.size[0] = params[4] >> 1;
      this.size[1] = params[5] >> 1;
      this.size[2] = params[6];
      this.setScale(params[4] / 20.0F, params[5] / 20.0F, params[6] / 20.0F);
      this.velocity[0] = params[8];
      this.velocity[1] = params[9];
      this.slideOffset = 0.0F;
      this.position[0] = params[1];
      this.position[2] = params[3];
      // The snapshot is taken with y at -500, so restoring this frame while that slot still holds
      // it makes restoreState remove the brick.
      this.position[1] = -500;
      this.saveState();
      this.position[1] = params[2];
      this.setTranslation(this.position[0], this.position[1], this.position[2]);
      this.type = params[0];
      this.extra = params[7];
      // Types above 30 get no texture call and keep the texture the duplicated appearance came
      // with.
      if (this.type < 20) {
         this.setTexture2(this.type);
      } else if (this.type >= 20 && this.type < 30) {
         this.setTexture2(8);
      } else if (this.type == 30) {
         this.setTexture2(9);
      }

      this.landed = false;
      this.pendingTarget = -1;
      this.fallTimer = 0;
      this.scored = false;
   }

   /**
    * Runs once per frame; the intact branch handles pending events and sliding, and the collapsing
    * branch only times out.
    */
   public final void update() {
      if (this.fallTimer == 0) {
         // Landing and retargeting only take effect on the frame whose phase is duePhase.
         if (this.landed && this.duePhase == GameScene.phase) {
            this.land();
         }

         if (this.pendingTarget != -1 && this.duePhase == GameScene.phase) {
            GameScene.propagateHit(this, this.type, this.pendingTarget);
            this.setType(this.pendingTarget);
            this.pendingTarget = -1;
         }

         // Only raised or moving bricks ask for limits; limits holds the allowed step along x, y
         // and z.
         if (this.position[2] > 0 || this.velocity[0] != 0 || this.velocity[1] != 0) {
            int[] limits = GameScene.computeSlideLimits(this);
            if (this.position[2] != 0) {
               if (limits[2] > 0) {
                  // While the offset is below limits[2], z drops by the truncated offset and the
                  // offset grows by 0.25; for example, z 100 with offset 0.25 becomes (int)99.75 =
                  // 99. Once the offset reaches the limit, z drops by exactly limits[2] and the
                  // offset resets.
                  if ((float)limits[2] > this.slideOffset) {
                     this.position[2] = (int)((float)this.position[2] - this.slideOffset);
                     this.slideOffset += 0.25F;
                  } else {
                     this.position[2] -= limits[2];
                     this.slideOffset = 0.0F;
                  }
               } else {
                  this.slideOffset = 0.0F;
               }
            }

            if (this.velocity[0] != 0) {
               if (limits[0] > 0) {
                  // The brick moves only if the limit covers the whole step; with velocity 4 and
                  // limit 3 it stays put and velocity becomes -4.
                  if (limits[0] >= Math.abs(this.velocity[0])) {
                     this.position[0] += this.velocity[0];
                  } else {
                     this.velocity[0] = -this.velocity[0];
                  }
               } else {
                  this.velocity[0] = -this.velocity[0];
               }
            }

            if (this.velocity[1] != 0) {
               if (limits[1] > 0) {
                  if (limits[1] >= Math.abs(this.velocity[1])) {
                     this.position[1] += this.velocity[1];
                  } else {
                     this.velocity[1] = -this.velocity[1];
                  }
               } else {
                  this.velocity[1] = -this.velocity[1];
               }
            }

            this.setTranslation(this.position[0], this.position[1], this.position[2]);
         }
      } else {
         ++this.fallTimer;
         if (this.landed && this.duePhase == GameScene.phase && this.isRenderingEnabled()) {
            this.land();
         }

         // After 60 collapsing frames the brick is removed from the scene.
         if (this.fallTimer >= 60) {
            GameScene.removeCell(this);
         }
      }

   }

   /**
    * animState 0 is an ordinary hit that damages or recolours; animState 1 collapses the brick at
    * once and triggers its neighbours.
    */
   public final void onHit(BallSprite ball) {
      switch(ball.animState) {
      case 0:
         if (GameScene.gameMode == 2) {
            if (this.type == 6) {
               // In mode 2, type 6 acts as a converter: a ball in frame 7 drops to frame 6, a
               // frame-6 ball wears the brick down by 10, and any other ball recolours it on the
               // previous phase.
               if (ball.frameIndex == 7) {
                  ball.setFrameIndex(6);
                  break;
               }

               if (ball.frameIndex == 6) {
                  if (this.size[2] <= 20) {
                     this.beginLanding();
                     break;
                  }

                  this.size[2] -= 10;
                  this.setScale((this.size[0] << 1) / 20.0F, (this.size[1] << 1) / 20.0F, this.size[2] / 20.0F);
                  break;
               }

               this.setTarget((GameScene.phase + 5 - 1) % 5, ball.frameIndex);
               break;
            }

            if (this.type == 7) {
               ball.setFrameIndex(7);
               break;
            }

            // For types below 20 or above 30, a ball of another colour takes the brick's colour
            // instead of damaging it.
            if (ball.frameIndex != this.type && (this.type < 20 || this.type >= 30) && this.type != 30) {
               ball.setFrameIndex(this.type);
               break;
            }

            // Damage by ball size level: 0 gives 10, 1 gives 15, 2 gives 20, 3 gives 40, 4 gives
            // 60 and higher levels 80.
            int damage;
            switch(BallSprite.sizeLevel) {
            case 0:
               damage = (int)(0.5F * 20.0F);
               break;
            case 1:
               damage = (int)(0.75F * 20.0F);
               break;
            case 2:
               damage = (int)(1.0F * 20.0F);
               break;
            case 3:
               damage = (int)(2.0F * 20.0F);
               break;
            case 4:
               damage = (int)(3.0F * 20.0F);
               break;
            default:
               damage = (int)(4.0F * 20.0F);
            }

            // A hit that would leave under 10 depth collapses the brick instead; depth 25 hit for
            // 15 keeps 10, and the next hit collapses it.
            if (this.size[2] - damage < 10) {
               this.beginLanding();
               break;
            }

            this.size[2] -= damage;
            this.setScale((this.size[0] << 1) / 20.0F, (this.size[1] << 1) / 20.0F, this.size[2] / 20.0F);
            break;
         }

         // Outside mode 2, type 7 takes no depth damage and breaks only through the hit count.
         if (this.type != 7) {
            int damage;
            switch(BallSprite.sizeLevel) {
            case 0:
               damage = (int)(0.5F * 20.0F);
               break;
            case 1:
               damage = (int)(0.75F * 20.0F);
               break;
            case 2:
               damage = (int)(1.0F * 20.0F);
               break;
            case 3:
               damage = (int)(2.0F * 20.0F);
               break;
            case 4:
               damage = (int)(3.0F * 20.0F);
               break;
            default:
               damage = (int)(4.0F * 20.0F);
            }

            if (this.size[2] - damage < 10) {
               this.beginLanding();
               break;
            }

            // Time bonus is (2·halfW/20)·(2·halfH/20)·(damage/20)·20; half-extents 20 and 10 with
            // damage 20 give 2·1·1·20 = 40.
            if (GameScene.gameMode == 3 && this.type != 30 && !this.scored) {
               GameScene.timeLeft += (int)((float)(this.size[0] << 1) / 20.0F * ((float)(this.size[1] << 1) / 20.0F) * ((float)damage / 20.0F) * 20.0F);
            }

            this.size[2] -= damage;
            this.setScale((this.size[0] << 1) / 20.0F, (this.size[1] << 1) / 20.0F, this.size[2] / 20.0F);
         }
         break;
      case 1:
         this.beginLanding();
         GameScene.triggerNeighbors(this, false);
      }

      // Counted for every hit, including ones that have already begun a collapse.
      ++this.hits;
      if (this.type != 7) {
         if (this.hits > 15) {
            this.beginLanding();
         }
      } else if (this.hits > 30) {
         this.beginLanding();
      }

   }

   /**
    * Incrementing fallTimer moves update into its collapsing branch; clearing the texture marks
    * the brick as breaking.
    */
   public final void beginLanding() {
      ++this.fallTimer;
      // The collapse is due on the previous phase in the cycle of 5, so land() runs on the frame
      // that phase comes round again.
      this.duePhase = (GameScene.phase + 5 - 1) % 5;
      this.setTexture2(-1);
      this.landed = true;
   }

   /**
    * update applies the change on the matching phase, first calling propagateHit with the old type
    * and then setType.
    */
   public final void setTarget(int phase, int target) {
      this.duePhase = phase;
      this.pendingTarget = target;
   }

   private void land() {
      // Uses half-extents, so 20·10·40 gives 8000.
      int volume = this.size[0] * this.size[1] * this.size[2];
      GameScene.triggerNeighbors(this, true);
      if (CareerWorld.option133On) {
         // One spark per 512 volume units; 8000 >> 9 gives 15 sparks.
         int count = volume >> 9;
         // n % 5 and n % 4 cycle two per-spark parameters so a burst does not repeat one value.
         for(int n = 0; n < count; ++n) {
            if (this.type < 20) {
               // In mode 5 a brick of the wrong colour, or any brick while flags[20] is set, uses
               // sparkPair[1] instead of its own colour's sparks.
               if (GameScene.gameMode == 5 && GameScene.colorIndex != this.type || GameScene.flags[20] > 0) {
                  GameScene.spawnSprite(GameUtils.sparkPair[1], 15 + (n % 5 << 2), true, GameUtils.randomInt(this.size[0] >> 1, true), GameUtils.randomInt(this.size[1] >> 1, true), GameUtils.randomInt(this.size[2] >> 1, false), this.position[0] + GameUtils.randomInt(this.size[0], true), this.position[1] + GameUtils.randomInt(this.size[1], true), this.position[2] + GameUtils.randomInt(this.size[2], false), 5 + (n % 4 << 1), true);
               } else {
                  GameScene.spawnSprite(GameUtils.sparks[this.type], 15 + (n % 5 << 2), true, GameUtils.randomInt(this.size[0] >> 1, true), GameUtils.randomInt(this.size[1] >> 1, true), GameUtils.randomInt(this.size[2] >> 1, false), this.position[0] + GameUtils.randomInt(this.size[0], true), this.position[1] + GameUtils.randomInt(this.size[1], true), this.position[2] + GameUtils.randomInt(this.size[2], false), 5 + (n % 4 << 1), true);
               }
            } else if (this.type >= 20 && this.type < 30) {
               GameScene.spawnSprite(GameUtils.sparkPair[0], 15 + (n % 5 << 2), true, GameUtils.randomInt(this.size[0] >> 1, true), GameUtils.randomInt(this.size[1] >> 1, true), GameUtils.randomInt(this.size[2] >> 1, false), this.position[0] + GameUtils.randomInt(this.size[0], true), this.position[1] + GameUtils.randomInt(this.size[1], true), this.position[2] + GameUtils.randomInt(this.size[2], false), 5 + (n % 4 << 1), true);
            } else if (this.type == 30) {
               GameScene.spawnSprite(GameUtils.sparkPair[1], 15 + (n % 5 << 2), true, GameUtils.randomInt(this.size[0] >> 1, true), GameUtils.randomInt(this.size[1] >> 1, true), GameUtils.randomInt(this.size[2] >> 1, false), this.position[0] + GameUtils.randomInt(this.size[0], true), this.position[1] + GameUtils.randomInt(this.size[1], true), this.position[2] + GameUtils.randomInt(this.size[2], false), 5 + (n % 4 << 1), true);
            }
         }
      }

      if (this.type == 30 && this.hits < 5 || GameScene.gameMode == 5 && this.type >= 0 && this.type <= 5 && this.type != GameScene.colorIndex) {
         // The brick survives: it pops back up and becomes solid again
         this.position[2] += 150;
         this.setTranslation(this.position[0], this.position[1], this.position[2]);
         this.setTexture2(this.type == 30 ? 9 : this.type);
         this.landed = false;
         this.slideOffset = 0.0F;
         this.pendingTarget = -1;
         this.fallTimer = 0;
         this.setRenderingEnable(true);
         GameScene.addScore(1);
      } else {
         // Unlike the per-hit bonus, this one uses the whole remaining depth.
         if (GameScene.gameMode == 3 && this.type != 30 && !this.scored) {
            GameScene.timeLeft += (int)((float)(this.size[0] << 1) / 20.0F * ((float)(this.size[1] << 1) / 20.0F) * ((float)this.size[2] / 20.0F) * 20.0F);
         }

         if (this.extra != 0) {
            GameScene.spawnBonus(this.position, this.extra);
            this.extra = 0;
         }

         // While flags[26] is positive, destroying a brick of type 0 to 7 uses up one charge
         // unless the brick is shielded.
         if (GameScene.flags[26] > 0 && this.type >= 0 && this.type <= 7) {
            if (!this.shielded) {
               --GameScene.flags[26];
            }

            ResourceImage.triggerType(this.type);
            if (CareerWorld.option134On) {
               GameScene.camera.triggerFlash();
            }
         }

         this.setRenderingEnable(false);
         // Types below 20 score 50 once and types 21 to 29 score 100 once; type 30 scores 25 every
         // time it is finally destroyed.
         if (this.type != 30) {
            if (!this.scored) {
               GameScene.addScore(this.type < 20 ? 50 : 100);
               this.scored = true;
            }
         } else {
            GameScene.addScore(25);
         }

         // A cleared board starts the combo timer at 1.
         if (GameScene.isBoardClear()) {
            GameScene.comboTimer = 1;
         }
      }

      CameraRig camera = GameScene.camera;
      // Camera gain is volume/16 for types 20 to 29, volume/1200 for wrong-colour bricks in mode
      // 5, and volume/400 otherwise, capped at maxFrames.
      int gain = this.type >= 20 && this.type < 30 ? volume >> 4 : (GameScene.gameMode == 5 && this.type >= 0 && this.type <= 5 && this.type != GameScene.colorIndex ? volume / 1200 : volume / 400);
      // Gain is capped: frames 90, maxFrames 100 and gain 20 give 100.
      if (camera.frames + gain <= camera.maxFrames) {
         camera.frames += gain;
      } else {
         camera.frames = camera.maxFrames;
      }

      if (CareerWorld.option134On) {
         GameScene.camera.addFlash(this.type >= 20 && this.type < 30 ? volume >> 4 : volume >> 8);
      }

      // Special bricks spawn a row chosen by their last digit, so type 23 passes 3.
      if (this.type >= 20 && this.type < 30) {
         GameScene.spawnRow(this.type % 10);
         ResourceImage.spawnTimers();
      }

      if (GameScene.gameMode == 5) {
         GameScene.cycleColor();
      }

      GameScene.checkClear();
   }

   /**
    * Types from 10 to 30 have no case in setTexture2 and keep their current texture.
    */
   public final void setType(int newType) {
      this.type = newType;
      this.setTexture2(newType);
   }

   /**
    * -1 removes the texture; 0 to 5 use their colour unless flags[20] is set or mode 5 wants
    * another colour, in which case they use specialTextures[1]. 6 and 7 use their colour textures,
    * 8 and 9 the special ones, and any other value changes nothing.
    */
   public final void setTexture2(int index) {
      if (index >= 0 && index <= 5) {
         if (GameScene.flags[20] > 0 || GameScene.gameMode == 5 && GameScene.colorIndex != index) {
            this.setTexture2(9);
            return;
         }

         this.getAppearance(0).setTexture(0, textures[index]);
      } else {
         switch(index) {
         case -1:
            this.getAppearance(0).setTexture(0, null);
            break;
         case 6:
            this.getAppearance(0).setTexture(0, textures[6]);
            break;
         case 7:
            this.getAppearance(0).setTexture(0, textures[7]);
            break;
         case 8:
            this.getAppearance(0).setTexture(0, specialTextures[0]);
            break;
         case 9:
            this.getAppearance(0).setTexture(0, specialTextures[1]);
         }
      }

   }

   /**
    * Special texture 1 is built from Brick.png like the colour variants, with -1 as the remap
    * index.
    */
   private static Texture2D[] createSpecialTextures() {
      Texture2D[] special = new Texture2D[8];

      special[0] = GameUtils.createTexture("/res/Brick_special_1.png", false);
      Image brick = GameUtils.loadImage("/res/Brick.png");
      special[1] = new Texture2D(new Image2D(Image2D.RGB, GameUtils.remapChannels(brick, -1, false)));

      return special;
   }

   /**
    * GameTicker.frame must lie in 0 to 59, the size of each history array.
    */
   public final void saveState() {
      this.savedPosition[GameTicker.frame][0] = this.position[0];
      this.savedPosition[GameTicker.frame][1] = this.position[1];
      this.savedPosition[GameTicker.frame][2] = this.position[2];
      this.savedVelocity[GameTicker.frame][0] = this.velocity[0];
      this.savedVelocity[GameTicker.frame][1] = this.velocity[1];
      this.savedSlideOffset[GameTicker.frame] = this.slideOffset;
      this.savedSize[GameTicker.frame] = this.size[2];
   }

   public final boolean restoreState() {
      this.position[0] = this.savedPosition[GameTicker.frame][0];
      this.position[1] = this.savedPosition[GameTicker.frame][1];
      this.position[2] = this.savedPosition[GameTicker.frame][2];
      this.velocity[0] = this.savedVelocity[GameTicker.frame][0];
      this.velocity[1] = this.savedVelocity[GameTicker.frame][1];
      this.slideOffset = this.savedSlideOffset[GameTicker.frame];
      this.size[2] = this.savedSize[GameTicker.frame];
      this.setTranslation(this.position[0], this.position[1], this.position[2]);
      this.setScale((this.size[0] << 1) / 20.0F, (this.size[1] << 1) / 20.0F, this.size[2] / 20.0F);
      // Undoes one collapse frame; at 0 the brick is whole again with its texture back, and from 1
      // to 5 it is shown untextured with landed set, so land can fire again.
      if (this.fallTimer > 0) {
         --this.fallTimer;
         if (this.fallTimer == 0) {
            this.setRenderingEnable(true);
            if (this.type < 20) {
               this.setTexture2(this.type);
            } else if (this.type >= 20 && this.type < 30) {
               this.setTexture2(8);
            } else if (this.type == 30) {
               this.setTexture2(9);
            }

            this.landed = false;
            this.pendingTarget = -1;
         } else if (this.fallTimer <= 5) {
            this.setRenderingEnable(true);
            this.getAppearance(0).setTexture(0, null);
            this.landed = true;
            this.pendingTarget = -1;
         }
      }

      // Returns true when the restored snapshot is the constructor's -500 marker and the brick has
      // been removed.
      if (this.position[1] == -500) {
         GameScene.removeCell(this);
         return true;
      } else {
         return false;
      }
   }
}
