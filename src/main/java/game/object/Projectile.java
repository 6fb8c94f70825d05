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
 * The projectile homes on {@link #parent} each frame (while the target is not
 * in state 2) and applies damage on arrival:
 * - single-target on {@link #parent}
 * - for type-22 shooters, area damage on every actor within {@code data.vars[10]}
 */
public final class Projectile implements GameService {

  public static final void updateAll() {
    // Backwards, so a projectile that removes itself on arrival skips none of the others.
    for (int i = instances.size() - 1; i >= 0; i--) {
      Projectile p;
      p = (Projectile) instances.elementAt(i);
      p.update();
    }
  }

  public static final void clearAll() {
    instances.removeAllElements();
  }

  public static final void drawAll(Graphics g) {
    Enumeration e = instances.elements();
    while (e.hasMoreElements()) {
      Projectile p;
      p = (Projectile) e.nextElement();
      p.draw(g);
    }
  }

  private void draw(Graphics g) {
    anim.setPosition(posX, posY);
    anim.update();
    anim.paint(g, null);
  }

  public Projectile(AnimationPlayer anim, MapObject parent, Unit data,
      int posX, int posY, int level, int angle, int hitEffect) {
    this.parent = parent;
    this.data = data;
    this.anim = anim;
    this.posX = posX;
    this.posY = posY;
    this.level = level;
    damage = hitEffect;
    if (this.parent != null) {
      // The target's position is 8-bit fixed point while the projectile's is in whole pixels, so
      // the target point is shifted down here and again every frame in update.
      targetX = this.parent.posX >> 8;
      targetY = this.parent.posY >> 8;
    }
    this.anim.setSequence(this.level);
    instances.addElement(this);
  }

  public final void update() {
    // While the target is in state 2 the last recorded point is kept, so the projectile still
    // flies to where the target was.
    if (parent != null && parent.dialogSign != 2) {
      targetX = parent.posX >> 8;
      targetY = parent.posY >> 8;
    }
    step();
  }

  private void step() {
    if (arrived) {
      anim.release();
      anim = null;
      if (ResourceManager.actorTypeIds[data.classId] == 22) {
        AnimationPlayer hit;
        if ((hit = AnimationRegistry.f(32)) != null) {
          hit.sequence = damage;
          hit.setPosition(parent.posX >> 8, parent.posY >> 8);
        }
        damageArea();
      } else if (parent != null && parent.dialogSign != 2 && (!parent.hasFlag(-2147483392))) {
        AnimationPlayer hit;
        if ((hit = AnimationRegistry.f(32)) != null) {
          parent.copyBounds(1, MapObject.signTable);
          hit.sequence = damage;
          hit.setPosition(MapObject.signTable[0] + MapObject.signTable[2] >> 1,
              MapObject.signTable[1] + MapObject.signTable[3] >> 1);
        }
        // A captured shooter's damage is raised by its leader's vars[10] percent. For example, 20
        // with a leader at 50 gives 20 * 150 / 100 = 30. The value is negated before applyDamage.
        if (data.captured) {
          ((ActorWithLogic)parent).applyDamage(-(data.vars[0] * (100 + data.leader.vars[10]) / 100));
        } else {
          ((ActorWithLogic)parent).applyDamage(-data.vars[0]);
        }
      }
      instances.removeElement(this);
      return;
    }
    int dist;
    // data.vars[9] is both the step length and the arrival radius. Once closer than one step, the
    // projectile snaps onto the target instead of overshooting. Damage is applied on the next
    // update, not this one.
    if ((dist = TrigMath.approxHypot(posX - targetX, posY - targetY)) < data.vars[9]) {
      posX = targetX;
      posY = targetY;
      anim.setSequence(16);
      arrived = true;
      return;
    }
    int ang = TrigMath.atan2(targetX - posX, targetY - posY);
    int dx = TrigMath.cosScaled(data.vars[9], ang);
    int dy = TrigMath.sinScaled(data.vars[9], ang);
    posX += dx;
    posY += dy;
  }

  /** Damage all living actors of the given sides, and type-60 objects, within {@code data.vars[10]} px. */
  private void damageArea() {
    // Side mask from the shooter's own attack-class flags; `data` is the
    // shooter, {@code parent} the target.
    byte filter;
    int i;
    MapObject obj;
    filter = 0;
    if (data.hasAttr(64)) {
      filter |= 32;
    }
    if (data.hasAttr(128)) {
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
        if (data.captured) {
          ((ActorWithLogic)obj).applyDamage(-(data.vars[0] * (100 + data.leader.vars[10]) / 100));
        } else {
          ((ActorWithLogic)obj).applyDamage(-data.vars[0]);
        }
      }
    }
  }

  private boolean inRange(MapObject target) {
    int dist;
    if ((dist = TrigMath.approxHypot(posX - (target.posX >> 8), posY - (target.posY >> 8))) < data.vars[10]) {
      return true;
    }
    return false;
  }

  /** Set once the projectile has reached its target. */
  private boolean arrived;

  /** The unit that fired this projectile. */
  private Unit data;

  /** Target. {@code parent.posX/Y} is followed while the parent's state isn't 2. */
  private MapObject parent;

  public int posX;
  public int posY;
  private int targetX;
  private int targetY;
  private AnimationPlayer anim;
  public int level;
  private int damage;

  private static Vector instances = new Vector(100);

}
