package game.object;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.valvotia.mdl.ani.AnimationPlayer;
import com.valvotia.mdl.ani.AnimationRegistry;
import com.valvotia.res.ResourceManager;
import game.GameCanvas;
import game.GameService;
import game.util.TrigMath;

/**
 * Flying projectile fired by attacking or tracking units.
 *
 * The projectile homes on {@link #target} each frame (while the target is not
 * in state 2) and applies damage on arrival:
 * - single-target on {@link #target}
 * - for type-22 shooters, area damage on every actor within {@code shooter.vars[10]}
 */
public final class Projectile implements GameService {

  public static final void updateAll() {
    // Backwards, so a projectile that removes itself on arrival skips none of the others.
    for (int i = instances.size() - 1; i >= 0; i--) {
      ((Projectile) instances.elementAt(i)).update();
    }
  }

  public static final void clearAll() {
    instances.removeAllElements();
  }

  public static final void drawAll(Graphics g) {
    Enumeration e = instances.elements();
    while (e.hasMoreElements()) {
      ((Projectile) e.nextElement()).draw(g);
    }
  }

  private void draw(Graphics g) {
    anim.setPosition(posX, posY);
    anim.update();
    anim.paint(g, null);
  }

  public Projectile(AnimationPlayer anim, MapObject target, Unit shooter,
      int posX, int posY, int direction, int damage, int hitEffect) {
    this.target = target;
    this.shooter = shooter;
    this.anim = anim;
    this.posX = posX;
    this.posY = posY;
    this.direction = direction;
    hitSequence = hitEffect;
    if (this.target != null) {
      // The target's position is 8-bit fixed point while the projectile's is in whole pixels, so
      // the target point is shifted down here and again every frame in update.
      targetX = this.target.posX >> 8;
      targetY = this.target.posY >> 8;
    }
    this.anim.setSequence(this.direction);
    instances.addElement(this);
  }

  public final void update() {
    // While the target is in state 2 the last recorded point is kept, so the projectile still
    // flies to where the target was.
    if (target != null && target.dialogSign != 2) {
      targetX = target.posX >> 8;
      targetY = target.posY >> 8;
    }
    step();
  }

  private void step() {
    if (arrived) {
      anim.release();
      anim = null;
      if (ResourceManager.actorTypeIds[shooter.classId] == 22) {
        AnimationPlayer hit;
        if ((hit = AnimationRegistry.obtain(32)) != null) {
          hit.sequence = hitSequence;
          hit.setPosition(target.posX >> 8, target.posY >> 8);
        }
        damageArea();
      } else if (target != null && target.dialogSign != 2 && (!target.hasFlag(-2147483392))) {
        AnimationPlayer hit;
        if ((hit = AnimationRegistry.obtain(32)) != null) {
          target.copyBounds(1, MapObject.scratchRect);
          hit.sequence = hitSequence;
          hit.setPosition(MapObject.scratchRect[0] + MapObject.scratchRect[2] >> 1,
              MapObject.scratchRect[1] + MapObject.scratchRect[3] >> 1);
        }
        // A captured shooter's damage is raised by its leader's vars[10] percent. For example, 20
        // with a leader at 50 gives 20 * 150 / 100 = 30. The value is negated before applyDamage.
        if (shooter.captured) {
          ((ActorWithLogic)target).applyDamage(-(shooter.vars[0] * (100 + shooter.leader.vars[10]) / 100));
        } else {
          ((ActorWithLogic)target).applyDamage(-shooter.vars[0]);
        }
      }
      instances.removeElement(this);
      return;
    }
    // shooter.vars[9] is both the step length and the arrival radius. Once closer than one step, the
    // projectile snaps onto the target instead of overshooting. Damage is applied on the next
    // update, not this one.
    if (TrigMath.approxHypot(posX - targetX, posY - targetY) < shooter.vars[9]) {
      posX = targetX;
      posY = targetY;
      anim.setSequence(16);
      arrived = true;
      return;
    }
    int ang = TrigMath.atan2(targetX - posX, targetY - posY);
    int dx = TrigMath.cosScaled(shooter.vars[9], ang);
    int dy = TrigMath.sinScaled(shooter.vars[9], ang);
    posX += dx;
    posY += dy;
  }

  /** Damage all living actors of the given sides, and type-60 objects, within {@code shooter.vars[10]} px. */
  private void damageArea() {
    // Side mask from the shooter's own attack-class flags.
    byte filter;
    int i;
    MapObject obj;
    filter = 0;
    if (shooter.hasAttr(64)) {
      filter |= 32;
    }
    if (shooter.hasAttr(128)) {
      filter |= 16;
    }
    for (i = GameCanvas.headIndex; i != -1; i = GameCanvas.nextIndex[i]) {
      // An actor is skipped unless it matches the side mask, lacks the flag and is not in state 2,
      // or it is a type-60 object in a state other than 2 or 11.
      if ((!(obj = GameCanvas.actors[i]).hasAttr(filter) || obj.hasFlag(-2147483616) || obj.dialogSign == 2)
          && (ResourceManager.actorTypeIds[obj.classId] != 60 || obj.dialogSign == 2 || obj.dialogSign == 11)) {
        continue;
      }
      if (inRange(obj)) {
        if (shooter.captured) {
          ((ActorWithLogic)obj).applyDamage(-(shooter.vars[0] * (100 + shooter.leader.vars[10]) / 100));
        } else {
          ((ActorWithLogic)obj).applyDamage(-shooter.vars[0]);
        }
      }
    }
  }

  private boolean inRange(MapObject other) {
    if (TrigMath.approxHypot(posX - (other.posX >> 8), posY - (other.posY >> 8)) < shooter.vars[10]) {
      return true;
    }
    return false;
  }

  /** Set once the projectile has reached its target. */
  private boolean arrived;

  /** The unit that fired this projectile. */
  private Unit shooter;

  /** Target. {@code target.posX/Y} is followed while the target's state isn't 2. */
  private MapObject target;

  public int posX;
  public int posY;
  private int targetX;
  private int targetY;
  private AnimationPlayer anim;
  public int direction;
  private int hitSequence;

  private static Vector instances = new Vector(100);

}
