package game.object;

import com.valvotia.res.ResourceManager;
import game.Camera;
import game.GameCanvas;
import game.GameUtils;
import game.MapCursor;
import game.util.PathFinder;

import javax.microedition.lcdui.Graphics;

/**
 * Actors with their own logic: type 2 wave logic, type 10 enemies, type 60 map objects.
 * Enemy and map object vars: [0] path step reached, [1] move direction, [2]/[3] hp/max,
 * [4] speed px per frame, [5] gold paid on death, [6] kill bonus, [7] slow percent, [8] slow frames.
 */
public class ActorWithLogic extends MapObject {
    /** Wave logic: frames to the next spawn (or to the next wave while logicText is empty). */
    public static int logicTimer;
    /** Wave logic: index of the next wave to start. */
    public static int logicCounter;
    /** Wave logic: enemies alive (spawned, not yet dead or escaped). */
    public static int enemiesAlive;
    /** Wave logic: what of the current wave is still to spawn, "T*N,T*N". */
    public static String logicText = "";
    public static boolean logicActive;

    /** Grid cells of a map object as x,y pairs, ended by -1. */
    public int[] cells;

    /** Wave logic: the stage's waves (GameCanvas.levelText split by '|'). */
    private String[] waves;

    public boolean update() {
        if (!super.update()) {
            return false;
        }
        switch (ResourceManager.actorTypeIds[this.classId]) {
            case 2:
                this.updateWaves();
                break;
            case 10:
                this.updateEnemy();
                break;
            case 60:
                this.updateMapObject();
                break;
        }
        return true;
    }

    /** Rebuilds the instance state of the wave logic from the statics. */
    public void refreshLogic() {
        this.waves = GameUtils.split(GameCanvas.levelText, "|");
        if (logicText == null) {
            logicText = "";
        }
    }

    public void refresh() {
        int type = ResourceManager.actorTypeIds[this.classId];
        if (type == 10 || type == 60) {
            this.visible = true;
        }
        if (type == 60 && this.cells == null) {
            this.readCells();
        }
        this.applyState();
    }

    public void onEvent(int event, boolean flag) {
        this.setSign(event);
        if (flag) {
            this.applyState();
        }
    }

    /** Animation from dialogSign and vars: sign 2 is dying. */
    private void applyState() {
        switch (ResourceManager.actorTypeIds[this.classId]) {
            case 10:
                this.setAction(this.dialogSign == 2 ? 4 : this.vars[1]);
                break;
            case 60:
                this.setAction(this.dialogSign == 2 ? 1 : 0);
                break;
        }
    }

    private void updateWaves() {
        if (this.hasFlag(1074266112)) {
            this.removeFlag(1074266112);
            logicCounter = 0;
            enemiesAlive = 0;
            logicText = "";
            logicTimer = this.readValue(16400);
            logicActive = true;
            this.refreshLogic();
            return;
        }
        if (!logicActive || GameCanvas.hpValue <= 0) {
            return;
        }
        if (this.waves == null) {
            this.refreshLogic();
        }
        if (logicTimer > 0) {
            logicTimer--;
        }
        if (logicText.length() == 0) {
            // Between two waves. The story ends once the last wave is out and nothing is alive;
            // the challenge starts again at wave 0.
            if (logicCounter >= this.waves.length) {
                if (GameCanvas.flag != 1) {
                    if (enemiesAlive <= 0) {
                        logicActive = false;
                        GameCanvas.setScreen(6);
                    }
                    return;
                }
                logicCounter = 0;
            }
            if (logicTimer > 0) {
                return;
            }
            logicText = this.waves[logicCounter++].trim();
            GameCanvas.wave++;
        }
        if (logicTimer > 0) {
            return;
        }
        this.spawnNext();
        // p15 frames between two spawns, p16 frames of pause before the next wave.
        logicTimer = this.readValue(logicText.length() > 0 ? 16399 : 16400);
    }

    /** Takes one enemy off the head of logicText ("T*N,T*N") and spawns it at the path start. */
    private void spawnNext() {
        int comma = logicText.indexOf(',');
        String head = comma < 0 ? logicText : logicText.substring(0, comma);
        String rest = comma < 0 ? "" : logicText.substring(comma + 1);
        int star = head.indexOf('*');
        int index = Integer.parseInt(head.substring(0, star));
        int count = Integer.parseInt(head.substring(star + 1));
        if (count > 1) {
            logicText = new StringBuffer().append(index).append('*').append(count - 1)
                    .append(rest.length() > 0 ? "," + rest : "").toString();
        } else {
            logicText = rest;
        }
        PathFinder pf = PathFinder.getInstance();
        if (MapObject.spawn(index, (pf.getStartX() * 32 + 16) << 8, (pf.getStartY() * 32 + 25) << 8, false) != null) {
            enemiesAlive++;
        }
    }

    private void updateEnemy() {
        PathFinder pf = PathFinder.getInstance();
        if (this.hasFlag(1074266112)) {
            this.removeFlag(1074266112);
            this.vars[0] = 0;
            this.vars[1] = pf.getMoveDirection(0);
            if (this.vars[1] < 0) {
                this.vars[1] = 0;
            }
            this.vars[2] = this.readValue(16399);
            this.vars[3] = this.vars[2];
            this.vars[4] = this.readValue(16400);
            this.vars[5] = this.readValue(16401);
            this.vars[6] = this.readValue(16402);
            this.vars[7] = 0;
            this.vars[8] = 0;
            this.visible = true;
            this.setAction(this.vars[1]);
            return;
        }
        if (this.dialogSign == 2) {
            if (this.animation == null || this.isAnimationFinished()) {
                this.destroy(false);
            }
            return;
        }
        int dir = pf.getMoveDirection(this.vars[0]);
        if (dir < 0) {
            // Reached the end of the path: the base loses one hp.
            if (GameCanvas.hpValue > 0) {
                GameCanvas.hpValue--;
            }
            GameCanvas.baseHit = true;
            enemiesAlive--;
            this.destroy(false);
            return;
        }
        if (dir != this.vars[1] || this.action != dir) {
            this.vars[1] = dir;
            this.setAction(dir);
        }
        // Speed in 8.8 fixed point, lowered while slowed.
        int speed = this.vars[4] << 8;
        if (this.vars[8] > 0) {
            this.vars[8]--;
            speed = speed * (100 - this.vars[7]) / 100;
        }
        switch (dir) {
            case 0:
                this.posX -= speed;
                break;
            case 1:
                this.posY -= speed;
                break;
            case 2:
                this.posX += speed;
                break;
            default:
                this.posY += speed;
                break;
        }
        int x = this.posX >> 8;
        int y = this.posY >> 8;
        if (pf.containsPoint(this.vars[0], x, y)) {
            // Inside the next cell's inner box: snap to its centre (feet 25 px down).
            this.posX = (x / 32 * 32 + 16) << 8;
            this.posY = (y / 32 * 32 + 25) << 8;
            this.vars[0]++;
        }
    }

    private void updateMapObject() {
        if (this.hasFlag(1074266112)) {
            this.removeFlag(1074266112);
            this.vars[2] = this.readValue(16399);
            this.vars[3] = this.vars[2];
            this.vars[5] = this.readValue(16400);
            this.readCells();
            this.setCells(3);
            this.visible = true;
            return;
        }
        if (this.dialogSign == 2 && (this.animation == null || this.isAnimationFinished())) {
            this.destroy(false);
        }
    }

    /** Cells from p17..p28 as x,y pairs; an x of -1 ends the list. */
    private void readCells() {
        int n = 0;
        while (n < 6 && this.readValue(16401 + n * 2) != -1) {
            n++;
        }
        this.cells = new int[n * 2 + 1];
        for (int i = 0; i < n * 2; i++) {
            this.cells[i] = this.readValue(16401 + i);
        }
        this.cells[n * 2] = -1;
    }

    private void setCells(int value) {
        if (this.cells == null) {
            return;
        }
        for (int i = 0; this.cells[i] != -1; i += 2) {
            PathFinder.getInstance().setCell(this.cells[i], this.cells[i + 1], value);
        }
    }

    /** Changes hp by delta (negative = damage); at 0 the actor starts dying and pays its gold. */
    public void applyDamage(int delta) {
        int type = ResourceManager.actorTypeIds[this.classId];
        if ((type != 10 && type != 60) || this.dialogSign == 2) {
            return;
        }
        this.vars[2] += delta;
        if (this.vars[2] > this.vars[3]) {
            this.vars[2] = this.vars[3];
        }
        if (this.vars[2] > 0) {
            return;
        }
        this.vars[2] = 0;
        this.setSign(2);
        GameCanvas.gold += this.vars[5];
        ObjectManager.add(new StringBuffer().append('+').append(this.vars[5]).toString(), this.posX >> 8, (this.posY >> 8) - 24);
        if (type == 10) {
            this.setAction(4);
            GameCanvas.bonusValue += this.vars[6];
            enemiesAlive--;
        } else {
            this.setAction(1);
            this.setCells(0);
            if (MapCursor.getInstance().selectedObject == this) {
                MapCursor.getInstance().showObjectRange = false;
            }
        }
    }

    /** Slows an enemy by a percent for a number of frames; the stronger slow and the longer time win. */
    public void applySlow(int percent, int frames) {
        if (ResourceManager.actorTypeIds[this.classId] != 10 || this.dialogSign == 2 || percent <= 0 || frames <= 0) {
            return;
        }
        if (percent > 90) {
            percent = 90;
        }
        if (percent > this.vars[7] || this.vars[8] <= 0) {
            this.vars[7] = percent;
        }
        if (frames > this.vars[8]) {
            this.vars[8] = frames;
        }
    }

    /** Health bar above the actor; map objects show it once damaged or selected. */
    public void paintEffect(Graphics g) {
        if (this.dialogSign == 2 || this.vars[3] <= 0 || GameCanvas.hpImages == null) {
            return;
        }
        if (ResourceManager.actorTypeIds[this.classId] == 60 && this.vars[2] >= this.vars[3]
                && !(MapCursor.getInstance().showObjectRange && MapCursor.getInstance().selectedObject == this)) {
            return;
        }
        int w = GameCanvas.hpWidth;
        int h = GameCanvas.hpHeight;
        int top = this.animation != null ? this.animation.bounds[1] : -20;
        int x = (this.posX >> 8) - Camera.offsetX - w / 2;
        int y = (this.posY >> 8) - Camera.offsetY + top - h - 2;
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameCanvas.hpImages[0], x, y, 20);
        g.clipRect(x, y, w * this.vars[2] / this.vars[3], h);
        g.drawImage(GameCanvas.hpImages[1], x, y, 20);
        g.setClip(0, 0, 240, 320);
    }
}
