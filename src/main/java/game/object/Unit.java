/*
 * Runs per-frame logic for placed units and picks the behaviour from the type id in
 * ResourceManager.actorTypeIds. Most handlers first check flag 1074266112, load their stats
 * through readValue once and clear the flag, then branch on dialogSign: 0 aims or idles, 1 fires,
 * 2 waits for an animation, 3 sells. Shooters choose a target with pickTarget, turn vars[7] one of
 * 16 directions per update toward it, and launch Projectile instances once timer passes the reload
 * in vars[2]. Aura units mark nearby units as captured with a leader, which raises their damage by
 * leader.vars[10] percent. Static statTable, startStats and slotPreviews hold build-menu data
 * shared with GameCanvas.
 */
package game.object;

import game.GameCanvas;
import game.MapCursor;
import game.GameUtils;
import game.util.TrigMath;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.valvotia.mdl.ani.AnimationPlayer;
import com.valvotia.mdl.ani.AnimationRegistry;
import com.valvotia.res.ResourceManager;

/**
 * Unit logic: auto-targeting, skills, summoning, respawning.
 */
public final class Unit extends MapObject {


  /**
   * Fills vars 0 to 6 and 9 from stat keys 16399 to 16406 and leaves vars 7 and 8 untouched. The
   * cell maps pixel position back to the grid used by upgrade: posX>>8 = 48 gives (3 - 1) / 2 = 1.
   */
  private void initStats() {
    vars[0] = readValue(16399);
    vars[1] = readValue(16400);
    vars[2] = readValue(16401);
    vars[3] = readValue(16402);
    vars[4] = readValue(16403);
    vars[5] = readValue(16404);
    // vars[4] is the type spawned by upgrade, so a negative value means no further upgrade exists.
    fullyUpgraded = 0 > vars[4];
    vars[6] = readValue(16405);
    vars[9] = readValue(16406);
    cellX = ((posX >> 8) / 16 - 1) / 2;
    cellY = ((posY >> 8) / 16 - 1) / 2;
  }

  /**
   * Preview units return false and do nothing; every other unit returns true, but type logic runs
   * only when super.update() reports true.
   */
  public final boolean update() {
    if (preview) {
      return false;
    }
    if (super.update()) {
      switch (ResourceManager.actorTypeIds[this.classId]) {
        case 3:
          loadBuildSlots();
          break;
        case 4:
          loadStartStats();
          break;
        case 20:
        case 22:
          updateShooter();
          break;
        case 23:
          updateMultiShot();
          break;
        case 25:
          updateAreaAttack();
          break;
        case 27:
          updateAura();
          break;
        case 28:
          updateGoldMine();
          break;
        case 61:
          updateBase();
          break;
      }
    }
    return true;
  }

  /**
   * Type 4 copies six stats into the static startStats once, on its first flagged update.
   */
  private void loadStartStats() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      startStats = new int[6];
      startStats[0] = readValue(16399);
      startStats[1] = readValue(16400);
      startStats[2] = readValue(16401);
      startStats[3] = readValue(16402);
      startStats[4] = readValue(16403);
      startStats[5] = readValue(16404);
    }
  }

  /**
   * Gold mine cycle: state 0 waits vars[10] updates, state 6 plays the dig actions, and state 7
   * pays vars[11] gold and restarts.
   */
  private void updateGoldMine() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      initStats();
      vars[10] = readValue(16407);
      vars[11] = readValue(16408);
      return;
    }
    switch (dialogSign) {
      case 0:
        tickCountdown();
        return;
      case 2:
        waitIdle();
        return;
      case 3:
        finishSelling();
        break;
      case 6:
        updateDigging();
        return;
      case 7:
        resetCycle();
        return;
    }
  }

  private void tickCountdown() {
    waitCounter++;
    // waitCounter counts updates in state 0. At vars[10] the digging sequence starts.
    if (waitCounter >= vars[10]) {
      onEvent(6, true);
    }
  }

  /**
   * onEvent(6) on a type-28 unit sets action 1; when it ends action 2 plays, and when that ends
   * the mine moves to state 7 with action 3.
   */
  private void updateDigging() {
    if (isAnimationFinished()) {
      if (action == 1) {
        setAction(2);
        return;
      } else if (action == 2) {
        setSign(7);
        setAction(3);
        return;
      }
    }
    return;
  }

  /**
   * Gold is added only once action 3 finishes, so each payout takes vars[10] updates plus the dig
   * animations.
   */
  private void resetCycle() {
    if (isAnimationFinished()) {
      setSign(0);
      setAction(0);
      waitCounter = 0;
      GameCanvas.gold += vars[11];
    }
  }

  /**
   * Type 27 claims nearby units in states 0 and 2 and releases them when sold in state 3.
   */
  private void updateAura() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      initStats();
      vars[10] = readValue(16407);
      vars[11] = readValue(16408);
      return;
    }
    switch (dialogSign) {
      case 0:
        claimNearbyTowers();
        return;
      case 2:
        claimNearbyTowers();
        waitIdle();
        return;
      case 3:
        releaseTowers();
        finishSelling();
        return;
      default:
        return;
    }
  }

  /**
   * Walks the actor linked list from GameCanvas.headIndex and reads nextIndex before the checks.
   * Any other non-preview Unit within this aura's range is claimed.
   */
  private void claimNearbyTowers() {
    int i;
    Unit unit;
    MapObject obj;
    i = GameCanvas.headIndex;
    while (i != -1) {
      obj = GameCanvas.actors[i];
      i = GameCanvas.nextIndex[i];
      if ((obj instanceof Unit) && ((!(unit = (Unit) obj).preview) && unit != this)) {
        if (!isOutOfRange(unit)) {
          if (unit.captured == false) {
            unit.auraModel = new AnimationPlayer(ResourceManager.animations[61]);
            unit.auraModel.setPosition(unit.posX >> 8, unit.posY >> 8);
            unit.captured = true;
            unit.leader = this;
          } else if (((unit.leader != this) && (unit.leader.vars[10] < vars[10]))) {
            unit.leader = this;
          }
        }
      }
    }
  }

  /**
   * Clears captured and leader on each captured unit within this aura's range, without comparing
   * which aura leads it.
   */
  private void releaseTowers() {
    for (int i = GameCanvas.headIndex; i != -1; i = GameCanvas.nextIndex[i]) {
      MapObject obj = GameCanvas.actors[i];
      Unit unit;
      if ((obj instanceof Unit) && !(unit = (Unit) obj).preview) {
        if (!isOutOfRange(unit) && unit.captured) {
          auraModel = null;
          unit.captured = false;
          unit.leader = null;
        }
      }
    }
  }

  /**
   * Type 25 reads a slow amount and duration into vars[10] and vars[11]; updateAim switches to
   * state 1, which runs fireAreaAttack.
   */
  private void updateAreaAttack() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      initStats();
      vars[10] = readValue(16407);
      vars[11] = readValue(16408);
      return;
    }
    switch (dialogSign) {
      case 0:
        updateAim();
        break;
      case 1:
        fireAreaAttack();
        break;
      case 2:
        waitIdle();
        break;
      case 3:
        finishSelling();
        break;
    }
    updateFocusFlag();
  }

  /**
   * underCursor holds only while the map cursor sits on this unit's cell in cursor mode 0 or 1.
   */
  private void updateFocusFlag() {
    if ((cellX == MapCursor.getInstance().getGridX() && (cellY == MapCursor.getInstance().getGridY()))
            && ((MapCursor.getInstance().mode == 0) || (MapCursor.getInstance().mode == 1))) {
      underCursor = true;
    } else {
      underCursor = false;
    }
  }

  /**
   * When isAnimationDone reports true, hits every eligible actor whose bounds rect 1 overlaps this
   * unit's rect 2, spawning a hit effect with sequence vars[6] at that actor's centre.
   */
  private void fireAreaAttack() {
    if (isAnimationDone()) {
      copyBounds(2, scratchRect);
      int i = GameCanvas.headIndex;
      MapObject obj = null;
      byte mask = 0;
      // Attribute 64 selects targets with attribute 32 and 128 selects attribute 16; with both the
      // mask is 48.
      if (hasAttr(64)) {
        mask = 32;
      }
      if (hasAttr(128)) {
        mask |= 16;
      }
      for (; i != -1; i = GameCanvas.nextIndex[i]) {
        if ((obj = GameCanvas.actors[i]).hasAttr(mask) && !obj.hasFlag(-2147483616) && obj.dialogSign != 2) {
          obj.copyBounds(1, otherRect);
          if (GameUtils.overlaps(scratchRect, otherRect)) {
            AnimationPlayer hit;
            if ((hit = AnimationRegistry.obtain(32)) != null) {
              hit.sequence = vars[6];
              hit.setPosition((otherRect[0] + otherRect[2]) >> 1, (otherRect[1] + otherRect[3]) >> 1);
            }
            ActorWithLogic actor = (ActorWithLogic)obj;
            if (captured) {
              // Damage is passed as a negative value; a captured unit adds its leader's
              // percentage, e.g. vars[0] 20 with leader.vars[10] 25 gives 20 * 125 / 100 = 25.
              actor.applyDamage(-(vars[0] * (100 + leader.vars[10]) / 100));
            } else {
              actor.applyDamage(-vars[0]);
            }
            actor.applySlow(vars[10], vars[11]);
          }
        }
      }
    }
    if (isAnimationFinished()) {
      onEvent(0, true);
      timer = 0;
    }
  }

  /**
   * Type 23 reads its target cap into vars[10] and creates targetList on first use.
   */
  private void updateMultiShot() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      initStats();
      vars[10] = readValue(16407);
      return;
    }
    if (targetList == null) {
      targetList = new Vector(20);
    }
    switch (dialogSign) {
      case 0:
        scanNewTargets();
        break;
      case 1:
        spawnProjectiles();
        break;
      case 2:
        waitIdle();
        break;
      case 3:
        finishSelling();
        break;
    }
    updateFocusFlag();
  }

  /**
   * Turns toward pickTarget's choice like updateAim, but fires once the reload passes and at least
   * one target is queued, whatever the facing.
   */
  private void scanNewTargets() {
    timer++;
    int i = 0;
    boolean flag;
    if (captured) {
      // For a captured unit, its own vars[11] shortens the reload: vars[2] 30 with vars[11] 20
      // needs timer above 24.
      flag = timer > vars[2] * (100 - vars[11]) / 100;
    } else {
      flag = timer > vars[2];
    }
    pickTarget();
    if (target != null) {
      int nearest = nearestAngleIndex();
      if (vars[7] != nearest) {
        // i is the signed step gap, and turning takes the shorter way round: vars[7] 2 toward 14
        // gives i = -12, so it goes 2, 1, 0, 15, 14.
        if ((i = vars[7] - nearest) < -8) {
          vars[7]--;
          if (vars[7] < 0) {
            vars[7] += 16;
          }
        } else if (i < 0) {
          vars[7]++;
          if (vars[7] > 15) {
            vars[7] = 0;
          }
        } else if (i < 8) {
          vars[7]--;
          if (vars[7] < 0) {
            vars[7] += 16;
          }
        } else {
          vars[7]++;
          if (vars[7] > 15) {
            vars[7] = 0;
          }
        }
        onEvent(0, true);
      }
    }
    if (flag) {
      // The cursor-selected object, if in range, is queued first, once, and counts toward the
      // vars[10] cap checked below.
      if (MapCursor.getInstance().showObjectRange && !isOutOfRange(MapCursor.getInstance().selectedObject)) {
        targetList.addElement(MapCursor.getInstance().selectedObject);
      }
      i = GameCanvas.headIndex;
      MapObject obj = null;
      byte mask = 0;
      if (hasAttr(64)) {
        mask = 32;
      }
      if (hasAttr(128)) {
        mask |= 16;
      }
      for (; i != -1; i = GameCanvas.nextIndex[i]) {
        if ((obj = GameCanvas.actors[i]).hasAttr(mask) && !obj.hasFlag(-2147483616) && obj.dialogSign != 2
                && !isOutOfRange(obj) && (vars[10] > targetList.size()) && !targetList.contains(obj)) {
          targetList.addElement(obj);
        }
      }
      // timer restarts at each reload even when nothing is queued.
      timer = 0;
      if (targetList.size() > 0) {
        onEvent(1, true);
      }
    }
  }

  /**
   * Launches one Projectile per queued target from the first corner of rect 1, each pointed by
   * angleIndexTo, then clears the queue when the animation finishes.
   */
  private void spawnProjectiles() {
    if (isAnimationDone()) {
      for (int i = 0; i < targetList.size(); i++) {
        copyBounds(1, scratchRect);
        AnimationPlayer anim = new AnimationPlayer(ResourceManager.animations[ResourceManager.classAnimIds[
                                                                                       GameCanvas.getClassId(vars[5])]]);
        MapObject obj = (MapObject) targetList.elementAt(i);
        new Projectile(anim, obj, this, scratchRect[0], scratchRect[1], angleIndexTo(obj), vars[0], vars[6]);
      }
    }
    if (isAnimationFinished()) {
      onEvent(0, true);
      targetList.removeAllElements();
      timer = 0;
    }
  }

  /**
   * Type 61 shows the player's base: hp at or below zero plays state 2 and then opens screen 5,
   * and a pending baseHit plays state 5 once and goes back to 0.
   */
  private void updateBase() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      setSign(0);
      setAction(0);
      return;
    }
    switch (dialogSign) {
      case 0:
        if (GameCanvas.hpValue <= 0 && dialogSign != 2) {
          setSign(2);
          setAction(2);
          GameCanvas.baseHit = false;
          return;
        } else if (GameCanvas.baseHit) {
          setSign(5);
          setAction(1);
          GameCanvas.baseHit = false;
          return;
        }
        break;
      case 2:
        if (isAnimationFinished()) {
          GameCanvas.setScreen(5);
        }
        break;
      case 5:
        if (isAnimationFinished()) {
          setSign(0);
          setAction(0);
          return;
        }
    }
  }

  /**
   * Type 3 reads 14 values where each even index holds a slot's class id. Up to 7 slots are built,
   * and the first id at or below zero sets slotCount to that index.
   */
  private void loadBuildSlots() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      statTable = new int[14];
      statTable[0] = readValue(16399);
      statTable[1] = readValue(16400);
      statTable[2] = readValue(16401);
      statTable[3] = readValue(16402);
      statTable[4] = readValue(16403);
      statTable[5] = readValue(16404);
      statTable[6] = readValue(16405);
      statTable[7] = readValue(16406);
      statTable[8] = readValue(16407);
      statTable[9] = readValue(16408);
      statTable[10] = readValue(16409);
      statTable[11] = readValue(16410);
      statTable[12] = readValue(16411);
      statTable[13] = readValue(16412);
      if (GameCanvas.slotAnims == null) {
        GameCanvas.slotAnims = new AnimationPlayer[7];
      }
      if (slotPreviews == null) {
        slotPreviews = new Unit[7];
      }
      GameCanvas.slotCount = 7;
      for (int i = 0; i < 7; i++) {
        if (statTable[i * 2] <= 0) {
          GameCanvas.slotCount = i;
          break;
        }
        GameCanvas.slotAnims[i] = new AnimationPlayer(ResourceManager.animations[ResourceManager.classAnimIds[GameCanvas.getClassId(statTable[i * 2])]]);
        GameCanvas.slotAnims[i].setSequence(35);
        slotPreviews[i] = (Unit) MapObject.spawn(statTable[i * 2], MapCursor.getInstance().getGridX(),
                MapCursor.getInstance().getGridY(), false);
        // Previews are flagged and marked as previews so update and paint skip them.
        slotPreviews[i].addFlag(-2147483616);
        slotPreviews[i].preview = true;
        slotPreviews[i].initStats();
      }
      // Shift binds after the additions: 3 slots give (240 - 90 + 30) >> 1 = 90, and 7 slots give
      // 30.
      GameCanvas.slotOffset = 240 - 30 * GameCanvas.slotCount + 30 >> 1;
      return;
    }
  }

  /**
   * Types 20 and 22 share this path; type 22 also reads vars[10], the radius Projectile.damageArea
   * uses for splash.
   */
  private void updateShooter() {
    if (hasFlag(1074266112)) {
      removeFlag(1074266112);
      initStats();
      if (ResourceManager.actorTypeIds[classId] == 22) {
        vars[10] = readValue(16407);
      }
      return;
    }
    switch (dialogSign) {
      case 0:
        updateAim();
        break;
      case 1:
        updateFireState();
        break;
      case 2:
        waitIdle();
        break;
      case 3:
        finishSelling();
        break;
    }
    updateFocusFlag();
  }

  /**
   * Shared by every state-2 handler: returns to state 0 once the current animation finishes.
   */
  private void waitIdle() {
    if (isAnimationFinished()) {
      onEvent(0, true);
    }
  }

  /**
   * Removes the unit only after the sell animation ends, then drops its aura and marker players.
   */
  private void finishSelling() {
    if (isAnimationFinished()) {
      destroy(false);
      auraModel = null;
      markerModel = null;
    }
  }

  /**
   * timer counts up even with no target, so a unit fires at once when something enters range after
   * a long idle. It fires only when the reload has passed and vars[7] already faces the target's
   * direction.
   */
  private void updateAim() {
    timer++;
    pickTarget();
    if (target != null) {
      int angle = nearestAngleIndex();
      if (vars[7] != angle) {
        int i;
        if ((i = vars[7] - angle) < -8) {
          vars[7]--;
          if (vars[7] < 0) {
            vars[7] += 16;
          }
        } else if (i < 0) {
          vars[7]++;
          if (vars[7] > 15) {
            vars[7] = 0;
          }
        } else if (i < 8) {
          vars[7]--;
          if (vars[7] < 0) {
            vars[7] += 16;
          }
        } else {
          vars[7]++;
          if (vars[7] > 15) {
            vars[7] = 0;
          }
        }
        onEvent(0, true);
      }
      boolean fired;
      if (captured) {
        fired = timer > vars[2] * (100 - vars[11]) / 100;
      } else {
        fired = timer > vars[2];
      }
      if (fired && (vars[7] == angle)) {
        timer = 0;
        onEvent(1, true);
      }
    }
  }

  /**
   * Maps the angle to one of 16 sectors, each ending at the threshold with the same index: 40
   * falls below 57 and gives 2. Values below 12 or from 349 up give 0.
   */
  private int nearestAngleIndex() {
    int i = TrigMath.angleBetween(posX >> 8, posY >> 8, target.posX >> 8, target.posY >> 8);
    for (int j = 0; j < angleThresholds.length; j++) {
      if (i < angleThresholds[j]) {
        return j;
      }
    }
    return 0;
  }

  /**
   * Same sector lookup as nearestAngleIndex, but toward any object rather than the current target.
   */
  private int angleIndexTo(MapObject other) {
    int i = TrigMath.angleBetween(posX >> 8, posY >> 8, other.posX >> 8, other.posY >> 8);
    for (int j = 0; j < angleThresholds.length; j++) {
      if (i < angleThresholds[j]) {
        return j;
      }
    }
    return 0;
  }

  /**
   * The cursor-selected object wins whenever it is in range, with no attribute check. Otherwise
   * the eligible actor with the highest vars[0] is chosen, and target becomes null if none
   * qualify.
   */
  private void pickTarget() {
    if (MapCursor.getInstance().showObjectRange && !isOutOfRange(MapCursor.getInstance().selectedObject)) {
      target = MapCursor.getInstance().selectedObject;
      return;
    }
    int i = GameCanvas.headIndex;
    MapObject obj = null;
    int vars0 = -1;
    MapObject best = null;
    int bx = -1;
    int by = -1;
    byte mask = 0;
    if (hasAttr(64)) {
      mask = 32;
    }
    if (hasAttr(128)) {
      mask |= 16;
    }
    for (; i != -1; i = GameCanvas.nextIndex[i]) {
      if ((obj = GameCanvas.actors[i]).hasAttr(mask) && !obj.hasFlag(-2147483616) && obj.dialogSign != 2 && !isOutOfRange(obj)) {
        if (obj.vars[0] > vars0) {
          vars0 = obj.vars[0];
          best = obj;
          bx = obj.posX;
          by = obj.posY;
          continue;
        }
        if (obj.vars[0] != vars0) {
          continue;
        }
        // For equal vars[0], the candidate's own vars[1] picks the tie rule: 0 prefers smaller x,
        // 1 smaller y, 2 larger x, 3 larger y, against the position saved when that vars[0] first
        // led.
        switch (obj.vars[1]) {
          case 0:
            if (obj.posX < bx) {
              best = obj;
            }
            break;
          case 1:
            if (obj.posY < by) {
              best = obj;
            }
            break;
          case 2:
            if (obj.posX > bx) {
              best = obj;
            }
            break;
          case 3:
            if (obj.posY > by) {
              best = obj;
            }
            break;
        }
      }
    }
    target = best;
  }

  /** Pays the cost and replaces this unit by its next type at the cursor cell. */
  public final void upgrade() {
    // Spawns type vars[4] at the cursor cell centre: grid x 2 gives (5 * 16) << 8 = 20480. The new
    // unit keeps the facing, adds this cost to the vars[8] total and shows the matching direction
    // frame.
    GameCanvas.gold -= vars[3];
    MapObject obj;
    if ((obj = MapObject.spawn(vars[4], (MapCursor.getInstance().getGridX() * 2 + 1) * 16 << 8,
            (MapCursor.getInstance().getGridY() * 2 + 1) * 16 << 8, false)) instanceof Unit) {
      Unit unit = (Unit) obj;
      unit.vars[7] = vars[7];
      unit.vars[8] = vars[8] + vars[3];
      unit.onEvent(0, true);
    }
  }

  /**
   * vars[1] is the reach, with a 10 px margin: for vars[1] 85, approximate distances up to 95
   * count as in range.
   */
  private boolean isOutOfRange(MapObject other) {
    int x = other.posX >> 8;
    int y = other.posY >> 8;
    if (TrigMath.approxHypot((posX >> 8) - x, (posY >> 8) - y) > vars[1] + 10) {
      return true;
    }
    return false;
  }

  /**
   * The shot leaves when isAnimationDone reports true; the return to state 0 and reload restart
   * wait for the whole animation.
   */
  private void updateFireState() {
    if (isAnimationDone()) {
      fireProjectile();
    }
    if (isAnimationFinished()) {
      onEvent(0, true);
      timer = 0;
    }
  }

  /**
   * Starts from the first corner of rect 2, and vars[7] becomes the projectile's animation
   * sequence. The Projectile registers itself in its own list, so no reference is kept here.
   */
  private void fireProjectile() {
    copyBounds(2, scratchRect);
    AnimationPlayer anim = new AnimationPlayer(ResourceManager.animations[ResourceManager.classAnimIds[GameCanvas.getClassId(vars[5])]]);
    new Projectile(anim, target, this, scratchRect[0], scratchRect[1], vars[7], vars[0], vars[6]);
  }

  /**
   * Switches to the given action. Unit types 3 and 4 only record it; type 28
   * uses fixed frames for actions 6 and 7; otherwise, when {@code event} is set,
   * the frame is taken from the frame table (per direction for actions 0 and 1).
   */
  public final void onEvent(int action, boolean event) {
    // With event set, actions 0 and 1 pick a frame by direction, e.g. action 1 with vars[7] 5
    // gives frame 21; actions 2, 3 and 4 use frames 32, 34 and 33.
    super.setSign(action);
    if (ResourceManager.actorTypeIds[classId] == 3
            || ResourceManager.actorTypeIds[classId] == 4) {
      return;
    }
    if (ResourceManager.actorTypeIds[classId] == 28) {
      if (action == 6) {
        setAction(1);
        return;
      } else if (action == 7) {
        setAction(3);
        return;
      }
    }
    if (event) {
      if (action == 0 || action == 1) {
        setAction(frameTable[action][vars[7]]);
        return;
      } else {
        setAction(frameTable[action][0]);
      }
    }
  }

  /**
   * The aura animation is painted before the unit so the unit appears on top of it.
   */
  public final void paint(Graphics g) {
    if (preview) {
      return;
    }
    if (captured) {
      auraModel.update();
      auraModel.paint(g, null);
    }
    super.paint(g);
  }

  /**
   * Draws even preview units, since the preview check is in paint only.
   */
  public final void drawWithMarker(Graphics g) {
    super.paint(g);
    drawMarker(g);
  }

  /**
   * Only units with attribute 64 or 128 get a range marker. Reaches other than the five listed
   * keep the last sequence set.
   */
  public final void drawMarker(Graphics g) {
    if (hasAttr(64) || hasAttr(128)) {
      if (markerModel == null) {
        markerModel = new AnimationPlayer(ResourceManager.animations[62]);
      }
      switch (vars[1]) {
        case 50:
          markerModel.sequence = 0;
          break;
        case 60:
          markerModel.sequence = 1;
          break;
        case 85:
          markerModel.sequence = 2;
          break;
        case 110:
          markerModel.sequence = 3;
          break;
        case 130:
          markerModel.sequence = 4;
          break;
      }
      markerModel.setPosition(posX >> 8, posY >> 8);
      markerModel.update();
      markerModel.paint(g, null);
    }
  }

  /**
   * Recomputes the cell and upgrade state after position or vars change outside initStats.
   */
  public final void refresh() {
    cellX = ((posX >> 8) / 16 - 1) / 2;
    cellY = ((posY >> 8) / 16 - 1) / 2;
    fullyUpgraded = 0 > vars[4];
  }

  /**
   * Rows 0 and 1 have one frame per direction; the rows after them have a single frame used
   * whatever the facing.
   */
  private static int[][] frameTable = {
          {
                  0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
          },
          {
                  16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31
          },
          {
                  32
          },
          {
                  34
          },
          {
                  33
          }
  };

  /**
   * Upper bounds of the 16 direction sectors, spaced about 22.5 apart.
   */
  private static int[] angleThresholds = {
    12, 34, 57, 79, 102, 124, 147, 169, 192, 214, 237, 259, 282, 304, 327, 349
  };

  /**
   * Set by an aura unit; while true, damage uses leader.vars[10], the reload uses vars[11], and
   * paint needs auraModel to be set.
   */
  public boolean captured;

  public Unit leader;

  /**
   * Updates since the last shot, compared against vars[2].
   */
  private int timer;

  /**
   * Targets queued by scanNewTargets, at most vars[10] from the scan, emptied after each volley.
   */
  private Vector targetList;

  private MapObject target;

  private AnimationPlayer markerModel;

  public boolean fullyUpgraded;

  public boolean underCursor;

  private AnimationPlayer auraModel;

  /**
   * Static, so the last type-4 unit to initialise sets the values for everyone.
   */
  public static int[] startStats = null;

  public static int[] statTable = null;

  /**
   * One non-updating preview unit per build slot, spawned with flag -2147483616 set.
   */
  public static Unit[] slotPreviews = null;

  /**
   * When true, update and paint skip the unit entirely.
   */
  public boolean preview;

}
