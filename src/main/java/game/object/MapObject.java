/*
 * Map actor that loads its settings from a shared record table, picks script blocks by testing
 * condition lists, and runs a small bytecode interpreter that can change global variables, pause
 * for input or open dialogs. Each tick, step chooses the first block from pathIndex onward whose
 * conditions hold. setScript points the interpreter at that block's bytes, and runScript executes
 * instructions until the block ends or an instruction suspends it. Dialog instructions hand text
 * to a target object, whose updateDialog slides in a popup and pages the text on a key press or a
 * timer, and whose paintDialog draws it through drawText. Positions carry 8 fractional bits and
 * are shifted down for drawing. Several statics, including dialogCharEnd, the pause switches and
 * the camera targets, are shared by every instance.
 */
package game.object;

import com.valvotia.mdl.ani.AnimationPlayer;
import com.valvotia.res.ResourceManager;
import com.valvotia.ui.PopupFrame;
import game.Camera;
import game.GameCanvas;
import game.GameConfig;
import game.GameService;
import game.GameUtils;
import game.LevelLoader;
import game.key.KeyInput;
import game.util.LocalizedText;

import javax.microedition.lcdui.Graphics;

public class MapObject implements GameService {
    /**
     * Bit set. addFlag, removeFlag and hasFlag mask their argument with 0x3FFFFFFF, so -2147483647
     * (0x80000001) acts on bit value 1 and -2147483616 (0x80000020) acts on 0x20. destroy writes
     * its low byte back to record slot 2.
     */
    public int flags;
    public AnimationPlayer animation;
    /**
     * Actor slot index, where a negative value means no slot. load proceeds only while it is
     * negative, and checkRelease sets it to -1.
     */
    public int state;
    /**
     * Index of this object's record in ResourceManager.actorData. A negative value means no
     * record: readValue then reads the tableIndex record instead, and writeValue does nothing.
     */
    public int scriptIndex;
    public int classId;
    public int spawnMode;
    /**
     * Template index passed to spawn. When scriptIndex is negative, readValue reads this record,
     * and a value of -1 makes readValue return 0.
     */
    public int tableIndex;
    /**
     * World position with 8 fractional bits. paint and setAction shift it right by 8 to get
     * pixels, so 0x1400 is pixel 20.
     */
    public int posX;
    public int posY;
    public int frameTimer;
    public int moveTimer;
    public int drawLayer;
    public int dialogSign;
    public int animId;
    public int action;
    public static short[] scratchRect = new short[4];
    public static short[] otherRect = new short[4];
    public static boolean paused;
    public int targetId;
    public int cellX;
    public int cellY;
    private MapObject parent;
    /**
     * Twenty per-object ints allocated by the constructor. Entries 13 and 14 hold the current and
     * previous sign that condition type 7 tests.
     */
    public int[] vars;
    public static int cameraX;
    public static int lastCameraX;
    public static int cameraY;
    /** Camera target including the +120/+160 view offset (8 fractional bits). */
    public static int targetCameraX;
    /** Companion of {@link #targetCameraX} for the Y target. */
    public static int targetCameraY;
    public boolean blocked;
    public int prevDialogSign;
    public boolean scriptReady;
    public int waitCounter;

    /** Grows by 4 per tick up to 40 before the dialog box is opened. */
    private int dialogOffset;
    /**
     * Set by opcode 27. While it is true, runScript returns false for every object.
     */
    public static boolean scriptPaused;

    /** Number of script instructions executed so far (set in {@link #setScript}). */
    public int scriptPos;

    /** Bytecode interpreter read cursor. */
    public int scriptReadPos;
    /**
     * Instruction count taken from byte 0 of the block. Execution ends when scriptPos reaches it.
     */
    public int scriptEnd;

    /** Currently executing bytecode block (set by
     *  {@link #setScript}). */
    public byte[] scriptBytes;
    /**
     * pathBlocks[i] holds the condition list for pathScripts[i]. Byte 1 of a block is the
     * condition count, and byte 0 is skipped.
     */
    public byte[][] pathBlocks;
    public byte[][] pathScripts;
    /**
     * Block where selectScript starts searching. After a match it moves past the chosen block,
     * wrapping to 0.
     */
    public short pathIndex;
    public short pathStep;
    public byte[] pathData;
    /**
     * Dialog mode set by opcode 10. Mode 0 pages on a key press and freezes the object, mode 1
     * pages on a timer, and mode 2 only draws text in paintDialog.
     */
    public short mode;
    public short arrowPlacement;
    /**
     * Opcode 10 stores its argument minus 1 here, so a 0 in the script gives -1, which means no
     * arrow.
     */
    public short arrowSequence;
    public short textIndex;
    public boolean dialogActive;
    private int dialogBoxId;
    private String dialogText;
    private int dialogCharStart;
    /**
     * End of the page being drawn, shared by all objects. drawText lowers it to the point where
     * the rows run out, and updateDialog uses it as the start of the next page.
     */
    private static int dialogCharEnd;
    private short[] dialogSigns;
    /**
     * Colour each page starts with. startDialog sets white (16777215), and updateDialog copies
     * savedColor in so a colour change carries across a page break.
     */
    private static int dialogColor;
    private static int savedColor;
    /**
     * Built by updateDialog as {0, x, y, width, 30}. drawText reads x, y and width from entries 1
     * to 3.
     */
    private int[] dialogBounds;
    public int emoteIndex;

    /** Blocks selecting another dialog emote until the current page is advanced. */
    public static boolean emoteBusy;
    AnimationPlayer emoteAnim;
    AnimationPlayer arrowAnim;
    private int dialogTimer;
    /**
     * Choice value tested by condition type 3. It is reset to -1 once matched, so one choice
     * satisfies one condition.
     */
    public static int pendingChoice;
    public boolean visible;
    int layer;
    public static int defaultLayer;

    private static final String DIALOG_SIGN_CHARS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?'";

    /**
     * Builds the animation from animId when none exists, placed at the pixel position. It then
     * reapplies action so sequence and direction match, registers with LevelLoader, and sets flag
     * 0x80000 (1074266112 after masking).
     */
    public final void activate() {
        this.frameTimer = 0;
        this.moveTimer = 0;
        if (this.animation == null && this.animId != -1) {
            this.animation = new AnimationPlayer(ResourceManager.animations[this.animId], this.posX >> 8, this.posY >> 8);
        }
        this.targetId = -1;
        this.setAction(this.action);
        LevelLoader.register(this);
        this.addFlag(1074266112);
    }

    public void prepare() {
    }

    /**
     * Adds the +120/+160 view offset to the camera and shifts the result into 8 fractional bits;
     * with Camera.offsetX at 0, targetCameraX is 120<<8 = 30720. A cameraX at or below zero
     * becomes 1280, which is 5 in that format.
     */
    private static void updateCamera() {
        targetCameraX = (Camera.offsetX + 120) << 8;
        targetCameraY = (Camera.offsetY + 160) << 8;
        if (cameraX <= 0) {
            cameraX = 1280;
        }
    }

    /**
     * Returns -1 when turn last received a negative direction, which sets bit value 1; otherwise
     * returns 1.
     */
    public final int resolveDirection() {
        return this.hasFlag(-2147483647) ? -1 : 1;
    }

    /**
     * Beyond storing the sign, it resets animation state 15 and the wait counter and returns true.
     * Sign 124 also sets flag 0x200000, and sign 119 refreshes the camera targets.
     */
    public final boolean setSign(int sign) {
        // -1 means no sign. Any other sign is stored in record slot 3, so it persists, and the
        // previous sign is kept for condition type 7.
        if (sign == -1) {
            return false;
        }
        this.writeValue((short)3, sign);
        this.prevDialogSign = this.dialogSign;
        this.dialogSign = sign;
        if (this.animation != null) {
            this.animation.resetState(15);
        }
        // Copies the pair into vars 13 and 14 so that condition type 7 on other objects can read
        // them.
        this.storeSigns((short)this.prevDialogSign, (short)this.dialogSign);
        this.waitCounter = 0;
        switch (sign) {
            case 124: {
                this.addFlag(1075838976);
                break;
            }
            case 119: {
                MapObject.updateCamera();
                break;
            }
        }
        return true;
    }

    /**
     * True only on the last frame of the current action while frameTime is 0. Returns false when
     * there is no animation.
     */
    public final boolean isAnimationDone() {
        if (this.animation == null) {
            return false;
        }
        return this.animation.isLastFrame(this.action, this.animation.frame) && this.animation.frameTime() == 0;
    }

    /**
     * Fills the object from its record and claims slot shellId. Returns false if the object
     * already has a slot, or if record flag 0x2 (left by destroy) is set and isPermanent is false;
     * in that case flags are loaded but state stays negative. With a negative recordIndex, flags
     * get a fixed value and no fields are read.
     */
    public final boolean load(int shellId, int recordIndex, boolean isPermanent) {
        if (this.state >= 0) {
            return false;
        }
        this.scriptIndex = recordIndex;
        if (this.scriptIndex >= 0) {
            this.flags = this.readValue(2);
            if (!isPermanent && this.hasFlag(-2147483646)) {
                return false;
            }
            this.classId = this.readValue(0);
            // Record slots 8 and 9 hold whole pixels, and the shift makes them fixed-point, so 30
            // becomes 7680.
            this.posX = this.readValue(8) << 8;
            this.posY = this.readValue(9) << 8;
            this.drawLayer = this.readValue(4);
            this.spawnMode = this.readValue(5);
            // animId is looked up by classId, so record slot 0 must be read first.
            this.animId = ResourceManager.classAnimIds[this.classId];
            if (GameConfig.debug && this.hasFlag(-2147483640) && this.animId > 0 && ResourceManager.animations[this.animId] == null) {
                System.out.println(new StringBuffer().append("m_classID>>=").append(this.classId).append("   \u6807\u5fd7\u6ca1\u70b9\u4f60\u90fd\u4e0d\u77e5\u9053\u554a  \u6211\u64cd!!!\u6709\u6728\u6709~").toString());
            }
            this.action = this.readValue(7);
            this.dialogSign = this.readValue(3);
        } else {
            this.flags = -2147483636;
        }
        this.state = shellId;
        return true;
    }

    /**
     * Reads a short at actorOffsets[index] + off. Only the low byte of off counts, so an off of
     * 258 reads slot 2.
     */
    public final short readValue(int off) {
        if (this.scriptIndex < 0) return this.readValueFrom(off, this.tableIndex);
        return ResourceManager.actorData[(off & 0xff) + ResourceManager.actorOffsets[this.scriptIndex]];
    }

    public final short readValueFrom(int off, int idx) {
        if (idx < 0) return 0;
        return ResourceManager.actorData[(off & 0xff) + ResourceManager.actorOffsets[idx]];
    }

    /**
     * True only when every bit of the masked argument is set. An argument with none of the low 30
     * bits masks to 0 and always gives true.
     */
    public final boolean hasFlag(int n) {
        int n2 = n & 0x3FFFFFFF;
        if ((this.flags & n2) == n2) {
            return true;
        }
        return false;
    }

    /**
     * Moves the animation to the pixel position before drawing it. If drawing throws, the
     * exception and scriptIndex are printed and the frame goes on.
     */
    public void paint(Graphics g) {
        if (this.animation == null) {
            return;
        }
        this.animation.setPosition(this.posX >> 8, this.posY >> 8);
        try {
            this.animation.paint(g, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println(this.scriptIndex);
        }
    }

    /**
     * Objects with flag 0x20 skip step and return false. Opcode 10 sets that flag on a dialog
     * target in mode 0, and reset clears it.
     */
    public boolean update() {
        if (this.hasFlag(-2147483616)) {
            return false;
        }
        this.step();
        return true;
    }

    /**
     * Returns true only when the block ran to its end, and then clears scriptReady so the next
     * step selects a new block. A false return leaves scriptPos and scriptReadPos in place, so the
     * next call resumes after the instruction that suspended.
     */
    public final boolean runScript() {
        if (this.blocked) {
            return false;
        }
        if (paused) {
            return false;
        }
        if (scriptPaused) {
            return false;
        }
        if (this.executeScript()) {
            this.scriptReady = false;
            this.scriptBytes = null;
            return true;
        }
        return false;
    }

    /**
     * Each opcode reads its arguments through readScriptInt in order, because the cursor advances
     * by each argument's width. Returns false to suspend and true once the scriptEnd count is
     * reached.
     */
    private boolean executeScript() {
        while (this.scriptPos < this.scriptEnd) {
            ++this.scriptPos;
            byte op = this.scriptBytes[this.scriptReadPos++];
            switch (op) {
                case 10 : {
                    short   mod     = (short)this.readScriptInt(op, 0);
                    short   target  = (short)this.readScriptInt(op, 1);
                    short   arrowPlacement = (short)this.readScriptInt(op, 2);
                    short   arrowSequence  = (short)(this.readScriptInt(op, 3) - 1);
                    short   textIndex      = (short)this.readScriptInt(op, 4);
                    // A negative target is the object running the script.
                    MapObject msgObj = this;
                    if (target >= 0) {
                        msgObj = LevelLoader.getObject(target);
                    }
                    msgObj.mode = mod;
                    // When the target already shows a dialog, mode 1 returns true, which runScript
                    // treats as the end of the block. Other modes close the old popup before the
                    // target is reused.
                    if (msgObj.dialogActive) {
                        if (msgObj.mode == 1) {
                            return true;
                        }
                        if (msgObj.dialogBoxId >= 0) {
                            PopupFrame.removeSlot(msgObj.dialogBoxId);
                        }
                    }
                    msgObj.arrowPlacement = arrowPlacement;
                    msgObj.arrowSequence  = arrowSequence;
                    msgObj.textIndex      = textIndex;
                    msgObj.dialogActive = true;
                    // Mode 0 makes the caller the target's parent, freezes the target and suspends
                    // this script; reset later clears both the parent and the freeze. Other modes
                    // start the dialog and go on to the next instruction.
                    if (msgObj.mode == 0) {
                        msgObj.setParent(this);
                        msgObj.addFlag(-2147483616);
                        msgObj.startDialog();
                        return false;
                    }
                    msgObj.startDialog();
                    continue;
                }
                case 16 : {
                    int varIndex = this.readScriptInt(op, 0);
                    int mode     = this.readScriptInt(op, 1);
                    int delta    = this.readScriptInt(op, 2);
                    // Mode 0 adds delta to the global. Any other mode stores delta cut to a short,
                    // so 70000 becomes 4464.
                    if (mode == 0) {
                        LevelLoader.globalVars[varIndex] += delta;
                        continue;
                    }
                    LevelLoader.globalVars[varIndex] = (short)delta;
                    continue;
                }
                case 27 :  {
                    // A key index of 0 or more limits input to that key action and drops pending
                    // presses. A negative index only pauses.
                    int key = this.readScriptInt(op, 0);
                    if (key >= 0) {
                        KeyInput.setKeyFilter(ResourceManager.keyActions[key]);
                        KeyInput.clear();
                    }
                    // Halts the scripts of every object; runScript stays blocked until
                    // scriptPaused is cleared.
                    scriptPaused = true;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Modes 0, 1 and 3 draw the arrow first and the text once the popup exists; mode 2 draws only
     * the text. Text is drawn only while popup slot entry 8 equals 1, two rows per page, with
     * shadow colour 5582096.
     */
    public final void paintDialog(Graphics g) {
        switch (this.mode) {
            case 3 : 
            case 1 : 
            case 0 : {
                if (this.isDialogEmpty()) {
                    return;
                }
                if (this.arrowSequence >= 0 && this.arrowAnim != null) {
                    // Placements 1 and 3 sit on the box, which opens when the slide-in ends.
                    if (this.dialogBoxId < 0 && (this.arrowPlacement == 1 || this.arrowPlacement == 3)) {
                        return;
                    }
                    this.arrowAnim.setSequence(this.arrowSequence);
                    // Placement 1 is 65 pixels inside the box width, so with the 200-wide box it
                    // sits at camera x + 135. Placement 2 is 10 pixels left of the screen edge,
                    // and placement 3 is 60 pixels up and left of the popup slot. Any other value
                    // follows dialogOffset, moving 4 pixels per tick.
                    if (this.arrowPlacement == 1) {
                        this.arrowAnim.setPosition(Camera.offsetX + this.dialogBounds[3] - 65, Camera.offsetY + 320 - 56);
                    } else if (this.arrowPlacement == 2) {
                        this.arrowAnim.setPosition(Camera.offsetX - 10, Camera.offsetY + 320 - 56);
                    } else if (this.arrowPlacement == 3) {
                        this.arrowAnim.setPosition(Camera.offsetX + PopupFrame.slots[this.dialogBoxId][1] - 60, PopupFrame.slots[this.dialogBoxId][2] - 60);
                    } else {
                        this.arrowAnim.setPosition(Camera.offsetX + this.dialogOffset, Camera.offsetY + 320 - 46);
                    }
                    this.paintArrow(g);
                    // When there is an arrow, the text waits until the slide-in reaches 40.
                    if (this.dialogOffset < 40) {
                        return;
                    }
                }
                if (this.dialogBoxId < 0) {
                    return;
                }
                if (PopupFrame.slots[this.dialogBoxId][8] == 1) {
                    if (PopupFrame.slots[this.dialogBoxId][13] == 2) {
                        this.drawText(g, this.dialogText, this.dialogSigns, 2, this.dialogCharStart, this.dialogBounds, 5582096);
                        return;
                    }
                    this.drawText(g, this.dialogText, this.dialogSigns, 2, this.dialogCharStart, this.dialogBounds, 5582096);
                    return;
                }
                break;
            }
            case 2 : {
                if (PopupFrame.slots[this.dialogBoxId][8] == 1) {
                    this.drawText(g, this.dialogText, this.dialogSigns, 2, this.dialogCharStart, this.dialogBounds, 5582096);
                }
                return;
            }
        }
    }

    /**
     * Sets mode 8 on the arrow and draws it through GameCanvas. Does nothing when there is no
     * arrow.
     */
    public final void paintArrow(Graphics graphics) {
        if (this.arrowAnim == null) {
            return;
        }
        this.arrowAnim.setMode(8);
        GameCanvas.drawAnimation(graphics, this.arrowAnim);
    }

    /**
     * Draws str from start up to dialogCharEnd inside d, wrapping at the width and stopping after
     * m rows. When the row limit is hit, dialogCharEnd is set to that character and the loop ends,
     * because s is no longer below it. With a font cellSize of 12 and a width of 200, a row holds
     * 16 characters (16*12 = 192, and a 17th would reach 204), so m = 2 pages every 32 characters.
     */
    public final void drawText(Graphics g, String str, short[] array, int m, int start, int[] d, int shadow) {
        boolean sig = false;
        int x = d[1];
        int y = d[2];
        int rows = 0;
        g.setColor(dialogColor);
        int s = start;
        while (s < dialogCharEnd) {
            sig = false;
            int i = 0;
            int entry = 0;
            // array holds (position, sign, argument) triples
            while (entry < array.length / 3) {
                // Only the first triple whose position equals s is applied. Sign 2 switches to the
                // colour of actor index, 3 to the colour of actor 0, 1 picks an emote (argument
                // minus 1), and 0 forces a line break.
                if (s == array[i + 0]) {
                    switch (array[i + 1]) {
                        case 2: {
                            short index = array[i + 2];
                            g.setColor(GameCanvas.getActorColor(index));
                            if (GameCanvas.font != null) {
                                GameCanvas.font.setForegroundColor(GameCanvas.getActorColor(index));
                            }
                            break;
                        }
                        case 3: {
                            g.setColor(GameCanvas.getActorColor(0));
                            break;
                        }
                        case 1: {
                            this.selectEmote(array[i + 2] - 1);
                            break;
                        }
                        case 0: {
                            sig = true;
                            break;
                        }
                        default: {
                            System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(array[i + 1]).toString());
                            break;
                        }
                    }
                    break;
                }
                i += 3;
                ++entry;
            }
            char ch = str.charAt(s);
            savedColor = g.getColor();
            if (GameCanvas.font != null) {
                // A forced break or an overflow starts a new row. The first row is not counted, so
                // rows reaching m means m rows are already full; with m = 2, the second wrap stops
                // the page.
                if (sig || x + GameCanvas.font.cellSize > d[1] + d[3]) {
                    ++rows;
                    x = d[1];
                    y += GameCanvas.font.cellSize + 2;
                    if (rows >= m) {
                        dialogCharEnd = s;
                        continue;
                    }
                }
                GameCanvas.font.drawStyled(g, 1, String.valueOf(ch), x, y, savedColor, 6432559, 20);
                x += GameCanvas.font.cellSize;
            } else {
                // Without the bitmap font, wrapped rows start 4 pixels in and advance by
                // dialogLineH, while the first row starts at d[1].
                if (sig || x + g.getFont().charWidth(ch) > d[1] + d[3]) {
                    ++rows;
                    x = d[1] + 4;
                    y += GameService.dialogLineH;
                    if (rows >= m) {
                        dialogCharEnd = s;
                        continue;
                    }
                }
                // A non-negative shadow colour draws the character shifted one pixel in each of
                // four directions before the main colour is drawn on top.
                if (shadow >= 0) {
                    g.setColor(shadow);
                    g.drawChar(ch, x + 1, y, 20);
                    g.drawChar(ch, x - 1, y, 20);
                    g.drawChar(ch, x, y + 1, 20);
                    g.drawChar(ch, x, y - 1, 20);
                }
                g.setColor(savedColor);
                g.drawChar(ch, x, y, 20);
                x += g.getFont().charWidth(ch);
            }
            // Reaching the last character marks the whole text as shown. updateDialog tests this
            // to close the dialog.
            if (s == str.length() - 1) {
                dialogCharEnd = str.length();
            }
            ++s;
        }
        // Keeps the last colour used so the next page can resume with it.
        savedColor = g.getColor();
    }

    /**
     * Advances the animation unless animId is negative or no animation exists.
     */
    public final void updateAnimation() {
        if (this.animId < 0) {
            return;
        }
        if (this.animation != null) {
            this.animation.update();
        }
    }

    /**
     * Objects with spawnMode -1 never select scripts. When no block is pending, selectScript picks
     * one and the sign slots reset to -1, so condition type 7 only sees signs set since the last
     * selection. Returns true when a script ran this tick, whether or not it finished.
     */
    public final boolean step() {
        if (this.spawnMode > -1 && !this.scriptReady) {
            this.selectScript(this);
            this.clearSigns();
        }
        if (this.scriptReady) {
            this.runScript();
            return true;
        }
        return false;
    }

    public final void setParent(MapObject obj) {
        this.parent = obj;
    }

    /**
     * Arguments come through LevelLoader.readArg, which advances pathStep. A type 6 or 7 condition
     * whose object is missing, or a type 6 index outside vars, leaves the result true. An unknown
     * type reads no arguments and passes.
     */
    private static boolean evalCondition(MapObject actor) {
        boolean result = true;
        int condCount = 0;
        int condIndex = 0;
        // Byte 1 of the block is the condition count. Conditions are ANDed and reading stops at
        // the first false one. selectScript resets pathStep for each block, so unread bytes do not
        // matter.
        byte condTotal = actor.pathData[actor.pathStep++];
        while (result && condCount < condTotal) {
            ++condCount;
            byte condType2 = actor.pathData[actor.pathStep++];
            switch (condType2) {
                case 0 : {
                    condIndex = LevelLoader.readArg(actor, condType2, 0);
                    int val1 = LevelLoader.readArg(actor, condType2, 1);
                    int val2 = LevelLoader.readArg(actor, condType2, 2);
                    result = LevelLoader.compare(LevelLoader.switches[condIndex], val1, val2);
                    continue;
                }
                case 2 : {
                    condIndex = LevelLoader.readArg(actor, condType2, 0);
                    int val1 = LevelLoader.readArg(actor, condType2, 1);
                    int val2 = LevelLoader.readArg(actor, condType2, 2);
                    result = LevelLoader.compare(LevelLoader.globalVars[condIndex], val1, val2);
                    continue;
                }
                case 3 : {
                    int srcIdx = LevelLoader.readArg(actor, condType2, 0);
                    // The text entry holds a number, parsed after trimming. A match consumes
                    // pendingChoice.
                    int expected = Integer.parseInt(LevelLoader.texts[srcIdx].trim());
                    if (result = MapObject.pendingChoice == expected) {
                        pendingChoice = -1;
                    }
                    continue;
                }
                case 5 : {
                    condIndex = LevelLoader.readArg(actor, condType2, 0);
                    condIndex = LevelLoader.readArg(actor, condType2, 1);
                    // Only the second argument is used as the key. A triggered key also clears
                    // input, so one press satisfies one condition.
                    result = LevelLoader.isKeyTriggered(condIndex);
                    if (!result) continue;
                    KeyInput.clear();
                    continue;
                }
                case 6 : {
                    int targetId = LevelLoader.readArg(actor, condType2, 0);
                    int varIdx = LevelLoader.readArg(actor, condType2, 1);
                    int operator = LevelLoader.readArg(actor, condType2, 2);
                    int compareVal = LevelLoader.readArg(actor, condType2, 3);
                    MapObject target = LevelLoader.getObject(targetId);
                    if (target == null || target.vars == null || varIdx >= target.vars.length) continue;
                    result = LevelLoader.compare(target.vars[varIdx], operator, compareVal);
                    continue;
                }
                case 7 : {
                    int targetId = LevelLoader.readArg(actor, condType2, 0);
                    int selfStat = LevelLoader.readArg(actor, condType2, 1);
                    int operator = LevelLoader.readArg(actor, condType2, 2);
                    MapObject target = LevelLoader.getObject(targetId);
                    if (target == null) continue;
                    // vars[13] holds the current sign and vars[14] the previous one (see
                    // storeSigns). Operator 0 tests the current sign, anything else the previous
                    // one.
                    if (operator == 0) {
                        result = target.vars[13] == selfStat;
                        continue;
                    }
                    result = target.vars[14] == selfStat;
                    continue;
                }
                case 8 : {
                    int firstId = LevelLoader.readArg(actor, condType2, 0);
                    int secondId = LevelLoader.readArg(actor, condType2, 1);
                    int relation = LevelLoader.readArg(actor, condType2, 2);
                    MapObject target = LevelLoader.getObject(firstId);
                    MapObject other = LevelLoader.getObject(secondId);
                    // Relation 1 passes when the two objects are not touching and relation 0 when
                    // they are; any other relation fails.
                    if (!LevelLoader.isTouching(target, other) && relation == 1) {
                        result = true;
                        continue;
                    }
                    if (LevelLoader.isTouching(target, other) && relation == 0) {
                        result = true;
                        continue;
                    }
                    result = false;
                    continue;
                }
                case 9 : {
                    int flagIndex = LevelLoader.readArg(actor, condType2, 0);
                    condIndex = LevelLoader.readArg(actor, condType2, 0);
                    result = ResourceManager.flagValues[flagIndex] == condIndex;
                    continue;
                }
            }
        }
        return result;
    }

    private void storeSigns(short previous, short current) {
        this.vars[13] = current;
        this.vars[14] = previous;
    }

    private void clearSigns() {
        this.vars[13] = -1;
        this.vars[14] = -1;
    }

    /**
     * Tests blocks from pathIndex to the end and takes the first whose conditions hold, then moves
     * pathIndex past it. With 3 blocks and pathIndex 1, if block 1 fails and block 2 passes, block
     * 2 runs and pathIndex becomes (2+1)%3 = 0. If none pass, pathIndex goes back to 0 and
     * scriptReady stays false, so the next step starts again at block 0.
     */
    public final void selectScript(MapObject actor) {
        int blockIndex = actor.pathIndex;
        while (blockIndex < actor.pathBlocks.length) {
            actor.pathData = actor.pathBlocks[blockIndex];
            actor.pathStep = 1;
            if (MapObject.evalCondition(actor)) {
                actor.pathIndex = (short)((blockIndex + 1) % actor.pathBlocks.length);
                actor.scriptReady = true;
                this.setScript(actor, actor.pathScripts[blockIndex]);
                return;
            }
            ++blockIndex;
        }
        actor.pathIndex = 0;
    }

    /**
     * Resets both counters and reads the instruction count from byte 0, so the first opcode is at
     * byte 1. script must hold at least that byte.
     */
    public final void setScript(MapObject owner, byte[] script) {
        this.scriptBytes  = script;
        this.scriptPos = 0;
        this.scriptReadPos = 0;
        this.scriptEnd = this.scriptBytes[this.scriptReadPos++];
    }

    /**
     * Closes the dialog state. Only an object given a parent by opcode 10 in mode 0 has flag 0x20
     * removed, which lets update step it again. The popup slot is left as it is.
     */
    public final void reset() {
        this.dialogActive = false;
        this.dialogBoxId = -1;
        if (this.parent != null) {
            this.parent = null;
            this.removeFlag(-2147483616);
        }
        this.dialogText = null;
        this.dialogSigns = null;
        this.dialogBounds = null;
        this.arrowAnim = null;
    }

    /**
     * Argument widths come from LevelLoader.argWidths by opcode and argument. Reading arguments
     * out of order would misalign every later instruction.
     */
    public final int readScriptInt(int opcode, int argIndex) {
        int width = LevelLoader.argWidths[opcode][argIndex];
        int value = GameUtils.readInt(this.scriptBytes, this.scriptReadPos, width);
        this.scriptReadPos += width;
        return value;
    }

    /**
     * Loads the text and sign table for textIndex, sets the page to the whole text in white, and
     * loads the arrow when arrowSequence is 0 or more. A dialog marked empty instead shows the
     * emote given by sign entry 2, minus 1.
     */
    public final void startDialog() {
        String[] dialogTexts;
        this.dialogOffset = 0;
        if (GameCanvas.stageCount == 0) {
            // Stages 0 and 1 take "|"-separated localized text, indexed by textIndex. Later
            // stages use the level texts. The sign table always comes from the level.
            dialogTexts = GameUtils.split(LocalizedText.getInstance().getText("LEVEL_1_DIALOG"), "|");
            this.dialogText = dialogTexts[this.textIndex];
        } else if (GameCanvas.stageCount == 1) {
            dialogTexts = GameUtils.split(LocalizedText.getInstance().getText("LEVEL_2_DIALOG"), "|");
            this.dialogText = dialogTexts[this.textIndex];
        } else {
            this.dialogText = LevelLoader.texts[this.textIndex];
        }
        this.dialogSigns = LevelLoader.textSigns[this.textIndex];
        this.dialogCharStart = 0;
        // The first drawText call lowers this to the end of the first page.
        dialogCharEnd = this.dialogText.length();
        dialogColor = 16777215;
        if (this.arrowSequence >= 0) {
            this.loadAnimation(1);
        }
        if (this.isDialogEmpty()) {
            this.selectEmote(this.dialogSigns[2] - 1);
            return;
        }
    }

    /** Advances the dialog; returns true once it has been closed. */
    public final boolean updateDialog() {
        switch (this.mode) {
            case 0 : {
                if (this.isDialogEmpty()) {
                    if (this.emoteAnim == null) {
                        return true;
                    }
                    return false;
                }
                // Mode 0 slides in for 10 ticks (4 per tick up to 40). It then places the 200x50
                // popup at 40,220 and shifts it by the camera offset.
                if (this.dialogOffset < 40) {
                    this.dialogOffset += 4;
                    if (this.dialogOffset >= 40) {
                        int[] box = this.makeDialogBox();
                        this.dialogBoxId = PopupFrame.placePopup(1, box[1], box[2], box[3], box[4], 5, PopupFrame.defaultTextHeight, true, 2);
                        // Bounds keep the popup's position and width, with a height of 30 for
                        // drawText.
                        this.dialogBounds = new int[]{0, PopupFrame.slots[this.dialogBoxId][1], PopupFrame.slots[this.dialogBoxId][2], box[3], 30};
                        PopupFrame.moveSlot(this.dialogBoxId, Camera.offsetX + this.dialogBounds[1], Camera.offsetY + this.dialogBounds[2]);
                    }
                    return false;
                }
                ++this.waitCounter;
                // Paging needs popup state 1, a waitCounter of at least 5 (it resets on close and
                // in setSign), and a press of key 16384.
                if (PopupFrame.slots[this.dialogBoxId][8] == 1 && this.waitCounter >= 5 && KeyInput.isPressed(16384)) {
                    emoteBusy = false;
                    // If the page shown reaches the end of the text, the popup closes and true is
                    // returned. Otherwise the next page starts where drawText stopped.
                    if (dialogCharEnd == this.dialogText.length()) {
                        this.waitCounter = 0;
                        PopupFrame.removeSlot(this.dialogBoxId);
                        return true;
                    }
                    this.dialogCharStart = dialogCharEnd;
                    dialogCharEnd = this.dialogText.length();
                    dialogColor = savedColor;
                    KeyInput.clear();
                }
                break;
            }
            case 1 : {
                if (this.isDialogEmpty()) {
                    if (this.emoteAnim == null) {
                        return true;
                    }
                    return false;
                }
                // The box slides in and opens as in mode 0 before the timer runs.
                if (this.dialogOffset < 40) {
                    this.mode = 0;
                    this.updateDialog();
                    this.mode = 1;
                    return false;
                }
                // Mode 1 advances one page every 21 ticks without input, because the timer must
                // exceed 20.
                ++this.dialogTimer;
                if (PopupFrame.slots[this.dialogBoxId][8] == 1 && this.dialogTimer > 20) {
                    emoteBusy = false;
                    this.dialogTimer = 0;
                    if (dialogCharEnd == this.dialogText.length()) {
                        PopupFrame.removeSlot(this.dialogBoxId);
                        return true;
                    }
                    this.dialogCharStart = dialogCharEnd;
                    dialogCharEnd = this.dialogText.length();
                    dialogColor = savedColor;
                }
                break;
            }
        }
        return false;
    }

    public final boolean isDialogEmpty() {
        // Empty means the sign table marks it (entry 1 == 1) and the text has no characters.
        // dialogSigns must be set, which startDialog does.
        if (this.dialogSigns.length > 0 && this.dialogSigns[1] == 1 && this.dialogText.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Fixed popup shape: entry 0 is not read, x 40, y 220, width 200, height 50.
     */
    private int[] makeDialogBox() {
        return new int[]{0, 40, 220, 200, 50};
    }

    public final void selectEmote(int num) {
        // Only one emote can be pending. emoteBusy is cleared when a page is advanced, and a
        // repeated index is ignored.
        if (MapObject.emoteBusy || this.emoteIndex == num) {
            return;
        }
        this.emoteIndex = num;
        this.loadAnimation(0);
        MapObject.emoteBusy = true;
    }

    /**
     * Maps 0 to the emote id and 1 to the arrow id; other ids resolve to other values or -1, and
     * only the emote or arrow id creates a player, once per object. The emote needs
     * this.animation: it is placed at the horizontal centre of the animation bounds, 20 pixels
     * above their top, with emoteIndex as its sequence.
     */
    public final void loadAnimation(int id) {
        short mapAnimID = -1;
        switch (id) {
            default : {
                break;
            }
            case 0 : {
                mapAnimID = ResourceManager.emoteAnimId;
                break;
            }
            case 1 : {
                mapAnimID = ResourceManager.arrowAnimId;
                break;
            }
            case 2 : {
                mapAnimID = ResourceManager.markAnimId;
                break;
            }
            case 3 : {
                mapAnimID = ResourceManager.hintAnimId;
                break;
            }
            case 4 : {
                mapAnimID = -1;
                break;
            }
            case 5 : {
                mapAnimID = -1;
            }
        }
        if (this.emoteAnim == null && mapAnimID == ResourceManager.emoteAnimId) {
            int posX = (this.posX >> 8) + (this.animation.bounds[0] + this.animation.bounds[2]) / 2;
            int posY = (this.posY >> 8) + this.animation.bounds[1] - 20;
            this.emoteAnim = new AnimationPlayer(ResourceManager.animations[mapAnimID], posX, posY, this.emoteIndex);
            return;
        }
        if (this.arrowAnim == null && mapAnimID == ResourceManager.arrowAnimId) {
            this.arrowAnim = new AnimationPlayer(ResourceManager.animations[mapAnimID]);
        }
    }

    /**
     * Releases the player and drops it, so paint and updateAnimation skip this object until
     * activate rebuilds it.
     */
    public final void releaseAnimation() {
        if (this.animation != null) {
            this.animation.release();
            this.animation = null;
        }
    }

    /**
     * Frees the slot by setting state to -1 and returns true. It returns false instead when there
     * is no slot, when a targetId exists while touchY is 0 or more, or when flag 0x200 is set;
     * destroy clears that flag.
     */
    public final boolean checkRelease() {
        if (this.state < 0) {
            return false;
        }
        if (GameCanvas.touchY >= 0 && this.targetId >= 0) {
            return false;
        }
        if (this.hasFlag(-2147483136)) {
            return false;
        }
        this.state = -1;
        return true;
    }

    /**
     * Stores val cut to a short in the record. An object without a record keeps nothing.
     */
    public final void writeValue(short off, int val) {
        if (this.scriptIndex < 0) return;
        ResourceManager.actorData[(off & 0xff) + ResourceManager.actorOffsets[this.scriptIndex]] = (short)val;
    }

    /**
     * The top two bits of f are dropped before the bits are set.
     */
    public final void addFlag(int f) {
        this.flags |= (f &= 0x3FFFFFFF);
    }

    public final void removeFlag(int mask) {
        this.flags &= ~(mask &= 0x3FFFFFFF);
    }

    /**
     * Creates an actor from the live template at actorIndexMap[tableIndex], copying its layer,
     * class, action and spawn mode; an x or y of -1 takes the template's position. Direction is
     * set before activate so that activate's setAction uses it. Returns null when spawnActor gives
     * no actor, or after destroying the new actor when there is no template.
     */
    public static final MapObject spawn(int tableIndex, int x, int y, boolean facingLeft) {
        MapObject actor;
        GameCanvas.setPendingActorType(tableIndex);
        if ((actor = GameCanvas.spawnActor(-1, true)) == null) {
            return null;
        }
        MapObject o = null;
        if (GameCanvas.actorIndexMap[tableIndex] != -1) {
            o = GameCanvas.actors[GameCanvas.actorIndexMap[tableIndex]];
            if (x == -1) {
                actor.posX = o.posX;
            } else {
                actor.posX = x;
            }
            if (y == -1) {
                actor.posY = o.posY;
            } else {
                actor.posY = y;
            }
            actor.drawLayer = o.drawLayer;
            actor.classId = o.classId;
            actor.action = o.action;
            actor.spawnMode = o.spawnMode;
            // A negative classId has no animation.
            actor.animId = actor.classId < 0 ? -1 : ResourceManager.classAnimIds[actor.classId];
            actor.turn(facingLeft ? -1 : 1);
            actor.activate();
            actor.tableIndex = tableIndex;
            if (actor.action != -1) {
                actor.setAction(actor.action);
            }
            // Spawned actors get flags 0x8 and 0x4. load's debug check tests 0x8.
            actor.addFlag(-2147483640);
            actor.addFlag(-2147483644);
            return actor;
        }
        actor.destroy(false);
        return null;
    }

    /**
     * Returns the live actor for a table index, or null when the map entry is negative.
     */
    public static final MapObject findObject(int index) {
        if (GameCanvas.actorIndexMap[index] >= 0) {
            return GameCanvas.actors[GameCanvas.actorIndexMap[index]];
        }
        return null;
    }

    /**
     * Stores act even when there is no animation. With an animation, it reapplies direction and
     * position before switching the sequence, then sets flag 0x400000.
     */
    public final void setAction(int act) {
        this.action = act;
        if (this.animation == null) {
            return;
        }
        this.animation.setDirection(this.resolveDirection());
        this.animation.setPosition(this.posX >> 8, this.posY >> 8);
        this.animation.setSequence(act);
        this.addFlag(1077936128);
    }

    /**
     * Does nothing for an object without a slot. immediate adds flag 0x400. The flags masked with
     * 0x300000FF (low byte plus bits 28 and 29) are written to record slot 2, so a later load sees
     * flag 0x2.
     */
    public final void destroy(boolean immediate) {
        if (this.state < 0) {
            return;
        }
        // Sets the flag that load checks, so a destroyed object is not reloaded unless load is
        // called with isPermanent true.
        this.addFlag(-2147483392);
        this.removeFlag(-2147483136);
        this.addFlag(-2147483646);
        if (immediate) {
            this.addFlag(-2147482624);
        }
        this.frameTimer = 0;
        if (this.scriptIndex >= 0) {
            this.writeValue((short)2, this.flags & 0x300000FF);
        }
        // The next index is read before deactivation, so that if the sorter's cursor points at
        // this actor it moves on to the following one.
        int currentIndex = this.state;
        int next = GameCanvas.nextIndex[currentIndex];
        if (GameCanvas.deactivateActor(this.state) != null) {
            this.releaseAnimation();
            if (GameCanvas.sortCurrent == currentIndex) {
                GameCanvas.sortCurrent = next;
            }
        }
        this.writeValue((short)2, this.flags & 0x300000FF);
    }

    /**
     * A negative dir sets bit value 1 and turns the animation to -1, a positive dir clears that
     * bit and turns it to 1, and 0 changes nothing.
     */
    public final void turn(int dir) {
        if (dir < 0) {
            this.addFlag(-2147483647);
            if (this.animation != null) {
                this.animation.setDirection(-1);
            }
        } else if (dir > 0) {
            this.removeFlag(-2147483647);
            if (this.animation != null) {
                this.animation.setDirection(1);
            }
        }
    }

    /**
     * True when any bit of attr is in the class attributes. classId must be a valid index.
     */
    public final boolean hasAttr(int attr) {
        if ((ResourceManager.classAttributes[this.classId] & attr) != 0) {
            return true;
        }
        return false;
    }

    public void onEvent(int event, boolean flag) {
    }

    /** Re-derives what the class keeps besides vars after a saved game is loaded. */
    public void refresh() {
    }

    /**
     * Tests animation state 4. The animation must exist.
     */
    public final boolean isAnimationFinished() {
        return this.animation.hasState(4);
    }

    /**
     * Side 1 copies the first four bound values and any other side the next four. out is then
     * translated by the pixel position, giving world coordinates.
     */
    public final void copyBounds(int side, short[] out) {
        int offset = 0;
        offset = (side == 1) ? 0 : 4;
        System.arraycopy(this.animation.bounds, offset, out, 0, 4);
        GameUtils.translate(out, this.posX >> 8, this.posY >> 8);
    }

    public void paintEffect(Graphics g) {
    }
    
    /**
     * vars is sized 20 so that indices 13 and 14, used by storeSigns and clearSigns, exist.
     */
    public MapObject() {
        this.tableIndex = -1;
        this.pathStep = 0;
        this.dialogBoxId = -1;
        this.emoteIndex = -1;
        this.vars = new int[20];
    }

    static {
        DIALOG_SIGN_CHARS.indexOf('0');
        DIALOG_SIGN_CHARS.indexOf('A');
        DIALOG_SIGN_CHARS.indexOf('a');
        DIALOG_SIGN_CHARS.length();
        defaultLayer = 7;
    }

}
