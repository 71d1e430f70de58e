/*
 * Turns the active ImageJ image into derived images: snapshots, timelapse montages or kymographs,
 * optionally bleach-corrected, cropped, rescaled, colour-composited and joined into one window.
 * setPrefs restores every widget from ImageJ preferences during construction. storePrefs writes
 * them back before each run and when the window closes, so the two must stay in step key for key.
 * updateWindow enables or shows the controls that apply to the current mode, output, composite and
 * scaling choices and to the open image's channel count. combine reads the widgets, passes the
 * image through a chain of ImPlus helpers, shows the results and advances the title index.
 */
package com.quatetec.microbeJ;

import com.quatetec.resultJ.AutoComboBox;
import com.quatetec.resultJ.Geometry;
import com.quatetec.resultJ.ImPlus;
import com.quatetec.resultJ.Property;
import com.quatetec.resultJ.RJ;
import com.quatetec.resultJ.Range;
import com.quatetec.resultJ.ui.MicrobeJButton;
import com.quatetec.resultJ.ui.MicrobeJCheckBox;
import com.quatetec.resultJ.ui.MicrobeJTextField;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Settings form for the combine operation, and also the window and focus listener for itself.
 * initComponents creates all widgets as fields. The checkbox grid is then re-indexed in
 * channelBox, so that preferences and getDisplay can treat it as a 7-by-5 array instead of 35
 * separate fields.
 */
public class CombineStack extends JFrame implements KeyListener,
        WindowListener, ComponentListener, WindowFocusListener {

    /**
     * Row panels for channels 1 to 5, in order. updateWindow shows entry i only when the current
     * image has more than i channels, so a 3-channel image shows rows ch1 to ch3 and hides ch4 and
     * ch5.
     */
    private final JPanel[] pChannel;
    /**
     * Checkbox grid indexed [column][channel]. The first index (0..6) is the column headed 1..7 in
     * the display panel; the second (0..4) is the row ch1..ch5. The preference string, getDisplay
     * and setDisplay all walk it column by column, so position x*5+y belongs to channelBox[x][y].
     * For example, cbDisplay9 (column 2 of row ch2) is channelBox[1][1], which is character 6.
     */
    private final JCheckBox[][] channelBox;

    public CombineStack() {
        // The look and feel is applied before initComponents, so the widgets are built under it
        // rather than under whatever was active before.
        RJ.setLookAndFeel();
        initComponents();
        // These calls come after initComponents and replace what it set. The frame is disposed on
        // close instead of ignoring the close button, and the title here replaces the designer
        // title. Disposal is what fires windowClosed, which stores the preferences.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Combine Stack");
        setResizable(false);
        setIconImage(RJ.getIcon("icone").getImage());
        bSliceActive.setIcon(RJ.getIcon("sliceActive"));
        bSliceStart.setIcon(RJ.getIcon("sliceStart"));
        bSliceEnd.setIcon(RJ.getIcon("sliceEnd"));
        bSliceReset.setIcon(RJ.getIcon("reset"));
        bCombineStack.setIcon(RJ.getIcon("test_3"));
        // pChannel is filled before the focus listener is attached and before setPrefs and
        // updateWindow run, because updateWindow iterates over it unconditionally.
        pChannel = new JPanel[] {jChannel1, jChannel2, jChannel3, jChannel4, jChannel5};
        // This must come before setPrefs. The stored projection index is applied to this
        // statistics list, and JComboBox.setSelectedIndex throws IllegalArgumentException for an
        // index outside its current model. An index valid for this list would fail against the
        // two-entry designer list.
        cProjectionMode.setModel(new DefaultComboBoxModel(Geometry.STATISTIC_NAME_SHORT));
        // Each time the window regains focus, updateWindow runs again. The channel rows then
        // follow whichever image became current while the user worked elsewhere.
        addWindowFocusListener(this);
        addWindowListener(this);
        // The wiring follows the on-screen grid. cbDisplay1..7 form row ch1 (second index 0),
        // cbDisplay8..14 form row ch2, and so on. In general cbDisplayN lands at
        // [(N-1)%7][(N-1)/7]; for example, cbDisplay22 is at [0][3] and cbDisplay35 at [6][4].
        channelBox = new JCheckBox[7][5];
        channelBox[0][0] = cbDisplay1;
        channelBox[1][0] = cbDisplay2;
        channelBox[2][0] = cbDisplay3;
        channelBox[3][0] = cbDisplay4;
        channelBox[4][0] = cbDisplay5;
        channelBox[5][0] = cbDisplay6;
        channelBox[6][0] = cbDisplay7;
        channelBox[0][1] = cbDisplay8;
        channelBox[1][1] = cbDisplay9;
        channelBox[2][1] = cbDisplay10;
        channelBox[3][1] = cbDisplay11;
        channelBox[4][1] = cbDisplay12;
        channelBox[5][1] = cbDisplay13;
        channelBox[6][1] = cbDisplay14;
        channelBox[0][2] = cbDisplay15;
        channelBox[1][2] = cbDisplay16;
        channelBox[2][2] = cbDisplay17;
        channelBox[3][2] = cbDisplay18;
        channelBox[4][2] = cbDisplay19;
        channelBox[5][2] = cbDisplay20;
        channelBox[6][2] = cbDisplay21;
        channelBox[0][3] = cbDisplay22;
        channelBox[1][3] = cbDisplay23;
        channelBox[2][3] = cbDisplay24;
        channelBox[3][3] = cbDisplay25;
        channelBox[4][3] = cbDisplay26;
        channelBox[5][3] = cbDisplay27;
        channelBox[6][3] = cbDisplay28;
        channelBox[0][4] = cbDisplay29;
        channelBox[1][4] = cbDisplay30;
        channelBox[2][4] = cbDisplay31;
        channelBox[3][4] = cbDisplay32;
        channelBox[4][4] = cbDisplay33;
        channelBox[5][4] = cbDisplay34;
        channelBox[6][4] = cbDisplay35;
        // setPrefs needs the completed channelBox, so it runs after the wiring above. It runs
        // before updateWindow so that enabled and visible states reflect the restored selections,
        // not the designer defaults.
        setPrefs();
        updateWindow();
    }

    /**
     * Only toggles enabled and visible states; no value changes here. Disabled fields keep their
     * text, storePrefs still saves them, and combine still reads some of them: the increment is
     * parsed and the crop fields are converted in every mode. With no image open, only the widget
     * states are updated.
     */
    public final void updateWindow() {
        // Bleach correction, range and increment apply to Timelapse (index 1) and Kymograph (2)
        // but not SnapShot (0). Projection applies to Kymograph only, and montage to Timelapse
        // only. This mirrors the branches combine takes for each mode.
        cBleachCorrectionMode.
                setEnabled(cMode.getSelectedIndex() > 0);
        tRange.
                setEnabled(cMode.getSelectedIndex() > 0);
        tIncrement.
                setEnabled(cMode.getSelectedIndex() > 0);
        cProjectionMode.
                setEnabled(cMode.getSelectedIndex() > 1);
        cMontage.
                setEnabled(cMode.getSelectedIndex() == 1);
        // The ratio fields are editable only for bilinear or bicubic scaling. With *none* they
        // stay disabled, and combine ignores their values because doScaling requires a method.
        tRatioW.
                setEnabled(cScalingMethod.getSelectedIndex() > 0);
        tRatioH.
                setEnabled(cScalingMethod.getSelectedIndex() > 0);
        // Composite and combine choices are enabled only for rgb output (index 0). With raw
        // output, cCombine is disabled, but combine still passes its stored index to
        // ImPlus.combine in that branch.
        cComposite.
                setEnabled(cOutput.getSelectedIndex() == 0);
        cCombine.
                setEnabled(cOutput.getSelectedIndex() == 0);
        // The manual grid appears only for manual composite with rgb output. That is the only case
        // in which combine hands getDisplay() to ImPlus.getComposite; otherwise it passes null.
        jPanelDisplay.
                setVisible(cComposite.getSelectedIndex() == 1 && cOutput.getSelectedIndex() == 0);        
        // When no image is open, the channel rows keep whatever visibility they had after the last
        // call.
        ImagePlus imagePlus = WindowManager.getCurrentImage();
        if (imagePlus != null) { 
        
            // ImagePlus.getDimensions returns width, height, channels, slices and frames, so index
            // 2 is the channel count. With 2 channels, rows ch1 and ch2 show and ch3 to ch5 hide.
            // An image with more than five channels shows all five rows.
            int[] dimensions = imagePlus.getDimensions();
            for (int i=0; i<pChannel.length; i++)
                pChannel[i].setVisible(i < dimensions[2]);
        }
    }

    /**
     * Restores each widget from its MicrobeJ.combineStack key. The fallback values match the
     * designer defaults: index 0 for combos, "1-max" for the range, "max" for the crop sizes and
     * "1" for the others. Prefs.get returns a double that is cast back to an int index. A stored
     * index outside a combo's list makes setSelectedIndex throw IllegalArgumentException.
     */
    public final void setPrefs() {
        cMode.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.mode", 0));
        cBleachCorrectionMode.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.bleachCorrection", 0));
        cProjectionMode.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.projection", 0));
        cMontage.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.montage", 0));
        cOutput.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.output", 0));
        cCombine.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.combine", 0));
        cComposite.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.composite", 0));
        tRange.setText(Prefs.get("MicrobeJ.combineStack.range", "1-max"));
        tIncrement.setText(Prefs.get("MicrobeJ.combineStack.increment", "1"));
        tWidth.setText(Prefs.get("MicrobeJ.combineStack.cropWidth", "max"));
        tHeight.setText(Prefs.get("MicrobeJ.combineStack.cropHeight", "max"));
        cScalingMethod.setSelectedIndex((int) Prefs.get("MicrobeJ.combineStack.scaling", 0));
        tRatioW.setText(Prefs.get("MicrobeJ.combineStack.scalingWidth", "1"));
        tRatioH.setText(Prefs.get("MicrobeJ.combineStack.scalingHeight", "1"));
        tIndex.setText(Prefs.get("MicrobeJ.combineStack.index", "1"));
        // The fallback has 35 characters, one per checkbox, read column by column; '1' selects a
        // box and any other character clears it. With this fallback, characters 0, 8, 16, 24 and
        // 32 are '1'. They select channelBox[0][0], [1][3], [3][1], [4][4] and [6][2] and clear
        // the other 30.
        String s = Prefs.get("MicrobeJ.combineStack.display","10000000" + "10000000"+"10000000"+"10000000"+"100");
        int x=0;
        int y=0;
        // The boxed Character is compared with equals against the autoboxed charAt, so only an
        // exact '1' selects a box.
        Character c = '1';
        // x and y track i as x = i/5 and y = i%5. Characters past the 35th fall on x of 7 or more
        // and are skipped by the guard. A string shorter than 35 characters leaves the remaining
        // boxes as initComponents set them.
        for (int i=0; i<s.length(); i++) {
            if (x < channelBox.length) {
                if (y < channelBox[x].length) 
                    channelBox[x][y].setSelected(c.equals(s.charAt(i)));
            } 
            y++;
            // The wrap uses the length of column 0 (5), which is valid because every column has
            // the same length.
            if (y >= channelBox[0].length) {
                y = 0;
                x++;
            }
        } 
    }

    /**
     * Saves every setting, including disabled ones: combo selections as int indexes and text
     * fields verbatim, with no validation. Text that would make combine fail is therefore saved
     * and comes back on the next setPrefs. Called at the start of combine and from windowClosed.
     */
    public void storePrefs() {
        Prefs.set("MicrobeJ.combineStack.mode", cMode.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.bleachCorrection", cBleachCorrectionMode.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.projection", cProjectionMode.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.montage", cMontage.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.output", cOutput.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.combine", cCombine.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.composite", cComposite.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.range", tRange.getText());
        Prefs.set("MicrobeJ.combineStack.increment", tIncrement.getText());
        Prefs.set("MicrobeJ.combineStack.cropWidth", tWidth.getText());
        Prefs.set("MicrobeJ.combineStack.cropHeight", tHeight.getText());
        Prefs.set("MicrobeJ.combineStack.scaling", cScalingMethod.getSelectedIndex());
        Prefs.set("MicrobeJ.combineStack.scalingWidth", tRatioW.getText());
        Prefs.set("MicrobeJ.combineStack.scalingHeight", tRatioH.getText());
        Prefs.set("MicrobeJ.combineStack.index", tIndex.getText());
        // Builds the 35-character string in the same column-by-column order that setPrefs reads.
        // For example, with only cbDisplay1 ([0][0]) and cbDisplay35 ([6][4]) selected, the string
        // is '1', then 33 '0's, then '1'.
        String s="";
        for (int x=0; x<channelBox.length; x++)
            for (int y=0; y<channelBox[x].length; y++)
                    s += (channelBox[x][y].isSelected())?"1":"0";
        Prefs.set("MicrobeJ.combineStack.display", s);           
    }
    
    /**
     * Copies only the overlap of b and the 7-by-5 grid. Extra rows or columns in b are ignored,
     * and cells b lacks keep their current state. A null b throws NullPointerException at
     * b.length, since the outer loop always runs.
     */
    public void setDisplay(boolean[][] b) {
        for (int x=0; x<channelBox.length; x++) {
            for (int y=0; y<channelBox[x].length; y++)
                if (x < b.length && y < b[x].length) 
                    channelBox[x][y].setSelected(b[x][y]);
        }
    }
    
    /**
     * Returns a new 7-by-5 array holding the current selections. Later clicks on the grid do not
     * change an array already handed out, so combine sees the grid as it was when the run started.
     */
    public boolean[][] getDisplay() {
        boolean[][] b = new boolean[channelBox.length][];
        for (int x=0; x<channelBox.length; x++) {
            b[x] = new boolean[channelBox[x].length];
            for (int y=0; y<channelBox[x].length; y++)
                    b[x][y] = channelBox[x][y].isSelected();
        }
        return b;
    }
    
    /**
     * Runs one pass over the current image: extract stacks, optionally build montages or
     * kymographs, optionally rescale, then composite or pass through, and show the result. The
     * title is base name + "_" + mode letter + index, then an optional "_dN", then the original
     * extension. With no current image, only the settings are stored.
     */
    public void combine() {
        ImagePlus imagePlus = WindowManager.getCurrentImage();
        // Settings are stored before anything that can throw, so a run that fails on bad input
        // still leaves its settings saved.
        storePrefs();
        if (imagePlus != null) {
            // null stands for auto compositing. The grid is read only when the composite mode is
            // manual (index 1).
            boolean[][] display = (cComposite.getSelectedIndex() == 1) ? getDisplay() : null;
            // Integer.parseInt throws NumberFormatException for text such as "" or "2.5". This
            // line runs in every mode, even SnapShot, where the field is disabled.
            int increment = Integer.parseInt(tIncrement.getText());
            // SnapShot passes a null range; the other modes parse the range text, e.g. "1-max" or
            // "5-9".
            Range range = cMode.getSelectedIndex() > 0 ? new Range(tRange.getText()) : null;
            imagePlus.getCalibration();
            // The crop rectangle is anchored at 0,0, with width and height from Property.toInt of
            // the crop fields; the bleach index goes in as an int. Every later step replaces
            // entries of the returned array in place, so its length fixes how many images the run
            // produces.
            ImagePlus[] imagePluses = ImPlus.getCStack(imagePlus, range, increment, new Rectangle(0, 0, Property.toInt(tWidth.getText()), Property.toInt(tHeight.getText())), cBleachCorrectionMode.getSelectedIndex());
            int montage = cMontage.getSelectedIndex();
            int projection = cProjectionMode.getSelectedIndex();
            int scaling = cScalingMethod.getSelectedIndex();
            int output = cOutput.getSelectedIndex();
            int combine = cCombine.getSelectedIndex();
            String index = tIndex.getText();
            double ratioW = Property.toDouble(tRatioW.getText());
            double ratioH = Property.toDouble(tRatioH.getText());
            // Scaling needs both a method and a ratio other than 1. For example, bicubic with "1"
            // and "1" skips resizing, while bicubic with "0.5" and "1" halves the width.
            boolean doScaling = scaling > 0 && (ratioW != 1.0 || ratioH != 1.0);
            // Index 1 maps to BILINEAR and anything else to BICUBIC. Index 0 also yields BICUBIC,
            // but then doScaling is false and the value is never used.
            int scalingMethod = scaling == 1 ? ImageProcessor.BILINEAR : ImageProcessor.BICUBIC;
            // "c" remains for SnapShot and for Timelapse without a montage. The letter goes into
            // the output title, so runs in different modes get distinct names.
            String mode = "c";
            // Timelapse with any montage layout other than *none*. Each stack collapses to one
            // processor from getStackMontage. createImagePlus makes a new ImagePlus with the
            // source's attributes but no pixels, and setProcessor fills it, so calibration carries
            // over while the stack is replaced.
            if (cMode.getSelectedIndex() == 1 && montage > 0) {
                mode = "m";
                for (int i = 0; i < imagePluses.length; i++) {
                    ImageProcessor ip = ImPlus.getStackMontage(imagePluses[i].getStack(), montage);
                    imagePluses[i] = imagePluses[i].createImagePlus();
                    imagePluses[i].setProcessor(ip);
                }
            } else if (cMode.getSelectedIndex() == 2) {
                // Kymograph mode replaces each stack with a single kymograph processor built with
                // the chosen statistic.
                mode = "k";
                // the first entry falls back to the max projection
                int proj = projection == 0 ? Geometry.MAX : projection;
                for (int i = 0; i < imagePluses.length; i++) {
                    ImageProcessor ip = ImPlus.getStackKymograph(imagePluses[i].getStack(), proj, true);
                    // When a resize follows, the kymograph is smoothed first with
                    // ImageProcessor.smooth, a 3x3 mean filter. This happens only in this branch;
                    // montages and plain stacks are resized without smoothing.
                    if (doScaling)
                        ip.smooth();
                    imagePluses[i] = imagePluses[i].createImagePlus();
                    imagePluses[i].setProcessor(ip);
                }
            }
           
            // Resizing comes after the montage or kymograph step, so it acts on the final images.
            // In SnapShot, or Timelapse without a montage, it resizes the cropped stacks
            // themselves.
            if (doScaling) {
                for (int i = 0; i < imagePluses.length; i++)
                    imagePluses[i] = ImPlus.resize(imagePluses[i], ratioW, ratioH, scalingMethod);
            }
            // The extension is split at the last dot. For example, "cells.tif" in Kymograph mode
            // with index "3" gives title "cells_k3" and extension ".tif", and "a.b.tif" keeps
            // "a.b" as its base. A title without a dot gets an empty extension.
            String name = imagePlus.getTitle();
            String baseName = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
            String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
            String title = baseName + "_" + mode + index;
            ImagePlus[] combined;
            // rgb output (index 0) goes through getComposite first. Any other index falls to
            // default and combines the raw images unchanged.
            switch (output) {
            case 0:
                combined = ImPlus.getComposite(imagePluses,display);
                 // A non-zero combine choice joins all composites into one image named title +
                 // extension, e.g. "cells_k3.tif". Otherwise each composite is shown on its own
                 // with "_d" and a counter from 1, e.g. "cells_k3_d1.tif", "cells_k3_d2.tif".
                 if (combine > 0) {
                    ImPlus.combine(title + extension, combined, combine).show();
                 } else {
                    int number = 1;
                    for (ImagePlus composite : combined) {
                        composite.setTitle(title + "_d" + number + extension);
                        composite.show();
                        number++;
                    }
                }
                break;
            default:
                // The raw branch passes the stacks, montages or kymographs as they are, with the
                // combine index even when it is 0 (*none*).
                ImPlus.combine(title + extension, imagePluses, combine).show();

            }
            // Advancing a numeric index gives the next run a new title: "3" becomes "4". Text that
            // Property.isNumeric rejects stays unchanged, so repeated runs reuse the same title.
            if (Property.isNumeric(index)) {
                int i = Property.toInt(index) + 1;
                tIndex.setText(i + "");
            }
        }
    }

    
    // <editor-fold defaultstate="collapsed" desc="component listener">          
    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="keyboard listener">         
    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Escape beeps and records the key through RJ.setKeyDown; every other key is ignored.
        // Nothing else in this class reads that state.
        if (keyCode == KeyEvent.VK_ESCAPE) {
            IJ.beep();
            RJ.setKeyDown(keyCode);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
    // </editor-fold>

    @Override
    public void windowGainedFocus(WindowEvent we) {
        // Keeps the channel rows matched to whatever image is current each time the user returns
        // to this window.
        updateWindow();
    }

    @Override
    public void windowLostFocus(WindowEvent we) {
    }

    @Override
    public void windowClosing(WindowEvent we) {
    }

    @Override
    public void windowActivated(WindowEvent we) {
    }

    @Override
    public void windowClosed(WindowEvent we) {
        // Because the constructor sets DISPOSE_ON_CLOSE, closing the frame disposes it and lands
        // here. The last settings are therefore saved even when no run was made.
        storePrefs();
    }

    @Override
    public void windowDeactivated(WindowEvent we) {
    }

    @Override
    public void windowDeiconified(WindowEvent we) {
    }

    @Override
    public void windowIconified(WindowEvent we) {
    }

    @Override
    public void windowOpened(WindowEvent we) {
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        bCombineStack = new MicrobeJButton();
        bSliceStart = new MicrobeJButton();
        bSliceEnd = new MicrobeJButton();
        bSliceReset = new MicrobeJButton();
        bSliceActive = new MicrobeJButton();
        tIndex = new MicrobeJTextField();
        jPanel2 = new JPanel();
        jLabelArea = new JLabel();
        cMontage = new AutoComboBox();
        jLabelArea6 = new JLabel();
        cBleachCorrectionMode = new AutoComboBox();
        jSeparator1 = new JSeparator();
        jLabelArea19 = new JLabel();
        cComposite = new AutoComboBox();
        jPanelDisplay = new JPanel();
        jLabelArea5 = new JLabel();
        jChannel4 = new JPanel();
        jLabelArea17 = new JLabel();
        cbDisplay22 = new MicrobeJCheckBox();
        cbDisplay23 = new MicrobeJCheckBox();
        cbDisplay24 = new MicrobeJCheckBox();
        cbDisplay25 = new MicrobeJCheckBox();
        cbDisplay26 = new MicrobeJCheckBox();
        cbDisplay27 = new MicrobeJCheckBox();
        cbDisplay28 = new MicrobeJCheckBox();
        jLabelArea13 = new JLabel();
        jLabelArea14 = new JLabel();
        jChannel2 = new JPanel();
        jLabelArea15 = new JLabel();
        cbDisplay8 = new MicrobeJCheckBox();
        cbDisplay9 = new MicrobeJCheckBox();
        cbDisplay10 = new MicrobeJCheckBox();
        cbDisplay11 = new MicrobeJCheckBox();
        cbDisplay12 = new MicrobeJCheckBox();
        cbDisplay13 = new MicrobeJCheckBox();
        cbDisplay14 = new MicrobeJCheckBox();
        jLabelArea9 = new JLabel();
        jLabelArea10 = new JLabel();
        jLabelArea11 = new JLabel();
        jLabelArea12 = new JLabel();
        jLabelArea2 = new JLabel();
        jChannel5 = new JPanel();
        jLabelArea18 = new JLabel();
        cbDisplay29 = new MicrobeJCheckBox();
        cbDisplay30 = new MicrobeJCheckBox();
        cbDisplay31 = new MicrobeJCheckBox();
        cbDisplay32 = new MicrobeJCheckBox();
        cbDisplay33 = new MicrobeJCheckBox();
        cbDisplay34 = new MicrobeJCheckBox();
        cbDisplay35 = new MicrobeJCheckBox();
        jChannel3 = new JPanel();
        jLabelArea16 = new JLabel();
        cbDisplay15 = new MicrobeJCheckBox();
        cbDisplay16 = new MicrobeJCheckBox();
        cbDisplay17 = new MicrobeJCheckBox();
        cbDisplay18 = new MicrobeJCheckBox();
        cbDisplay19 = new MicrobeJCheckBox();
        cbDisplay20 = new MicrobeJCheckBox();
        cbDisplay21 = new MicrobeJCheckBox();
        jChannel1 = new JPanel();
        jLabelArea8 = new JLabel();
        cbDisplay1 = new MicrobeJCheckBox();
        cbDisplay2 = new MicrobeJCheckBox();
        cbDisplay3 = new MicrobeJCheckBox();
        cbDisplay4 = new MicrobeJCheckBox();
        cbDisplay5 = new MicrobeJCheckBox();
        cbDisplay6 = new MicrobeJCheckBox();
        cbDisplay7 = new MicrobeJCheckBox();
        jSeparator2 = new JSeparator();
        jLabelArea22 = new JLabel();
        cMode = new AutoComboBox();
        jPanel3 = new JPanel();
        jLabelArea4 = new JLabel();
        tRange = new MicrobeJTextField();
        jLabelArea3 = new JLabel();
        tIncrement = new MicrobeJTextField();
        tHeight = new MicrobeJTextField();
        jLabelArea21 = new JLabel();
        tWidth = new MicrobeJTextField();
        jLabelArea20 = new JLabel();
        jLabelArea25 = new JLabel();
        cScalingMethod = new AutoComboBox();
        tRatioW = new MicrobeJTextField();
        jLabelArea23 = new JLabel();
        jLabelArea24 = new JLabel();
        tRatioH = new MicrobeJTextField();
        jLabelArea1 = new JLabel();
        cProjectionMode = new AutoComboBox();
        jLabelArea26 = new JLabel();
        cOutput = new AutoComboBox();
        jLabelArea27 = new JLabel();
        cCombine = new AutoComboBox();

        // The constructor replaces this close operation and this title right after this method
        // returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Batch Experiment");
        setIconImages(null);

        bCombineStack.setToolTipText("Analyzes selected experiments and displays Results");
        bCombineStack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bCombineStackActionPerformed(evt);
            }
        });

        bSliceStart.setToolTipText("Analyzes selected experiments and displays Results");
        bSliceStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bSliceStartActionPerformed(evt);
            }
        });

        bSliceEnd.setToolTipText("Analyzes selected experiments and displays Results");
        bSliceEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bSliceEndActionPerformed(evt);
            }
        });

        bSliceReset.setToolTipText("Reset range of Slices/Frames");
        bSliceReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bSliceResetActionPerformed(evt);
            }
        });

        bSliceActive.setToolTipText("Analyzes selected experiments and displays Results");
        bSliceActive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bSliceActiveActionPerformed(evt);
            }
        });

        // The index text becomes the numeric suffix of output titles, and combine advances it
        // after each run. Its "1" default matches the preference fallback.
        tIndex.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tIndex.setHorizontalAlignment(SwingConstants.RIGHT);
        tIndex.setText("1");
        tIndex.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tIndex.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tIndexActionPerformed(evt);
            }
        });

        // Toolbar row, left to right: slice start, slice active, slice end, reset, index field and
        // combine button. The four slice buttons and the combine button are 20 px wide with 2 px
        // gaps, and the index field takes the remaining width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(bSliceStart, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(bSliceActive, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(bSliceEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(bSliceReset, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(tIndex)
                .addGap(2, 2, 2)
                .addComponent(bCombineStack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, 0))
        );
        // One parallel group makes the toolbar a single row; every component except the stretching
        // index field is fixed at 20 px high.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(bCombineStack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(bSliceStart, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(bSliceEnd, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(bSliceReset, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(bSliceActive, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addComponent(tIndex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
        );

        // The light grey line border frames all settings above the toolbar.
        jPanel2.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

        jLabelArea.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea.setText("Mode:");

        cMontage.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The selected index goes unchanged to ImPlus.getStackMontage. Index 0 (*none*) keeps
        // combine out of the montage branch, so a timelapse stays a stack.
        cMontage.setModel(new DefaultComboBoxModel(new String[] { "*none*", "auto", "Vertical", "Horizontal" }));
        cMontage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cMontageActionPerformed(evt);
            }
        });

        jLabelArea6.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea6.setText("Bleach C.:");

        cBleachCorrectionMode.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The selected index is passed as the last argument of ImPlus.getCStack; 0 is the *none*
        // entry.
        cBleachCorrectionMode.setModel(new DefaultComboBoxModel(new String[] { "*none*", "ratio" }));
        cBleachCorrectionMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cBleachCorrectionModeActionPerformed(evt);
            }
        });

        jSeparator1.setForeground(new Color(204, 204, 204));

        jLabelArea19.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea19.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea19.setText("Channels:");

        cComposite.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // Index 1 (manual) makes updateWindow show the checkbox grid and makes combine pass
        // getDisplay() to getComposite. Index 0 (auto) passes null.
        cComposite.setModel(new DefaultComboBoxModel(new String[] { "auto", "manual" }));
        cComposite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cCompositeActionPerformed(evt);
            }
        });

        // Blank 40 px corner cell in the header strip. It matches the width of the ch labels
        // below, so the numbers 1 to 7 fall over the checkbox columns.
        jLabelArea5.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea5.setForeground(new Color(153, 153, 153));
        jLabelArea5.setHorizontalAlignment(SwingConstants.RIGHT);

        jLabelArea17.setFont(new Font("Tahoma", Font.BOLD, 10));
        jLabelArea17.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea17.setText("ch4");

        // Zero margins let each checkbox fit the 20 px cells of the grid layout. Every grid box
        // gets the same treatment.
        cbDisplay22.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay22.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay22ActionPerformed(evt);
            }
        });

        cbDisplay23.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay23.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay23ActionPerformed(evt);
            }
        });

        cbDisplay24.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay24.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay24ActionPerformed(evt);
            }
        });

        // The designer selects a few boxes, such as this one, but setPrefs overwrites all 35. Its
        // fallback string has one character per box, so these initial states do not survive
        // construction unless a stored string is shorter.
        cbDisplay25.setSelected(true);
        cbDisplay25.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay25.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay25ActionPerformed(evt);
            }
        });

        cbDisplay26.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay26.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay26ActionPerformed(evt);
            }
        });

        cbDisplay27.setSelected(true);
        cbDisplay27.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay27.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay27ActionPerformed(evt);
            }
        });

        cbDisplay28.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay28.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay28ActionPerformed(evt);
            }
        });

        // Each channel row is a 40 px label, a 3 px gap, then seven 20 px checkboxes with no gaps,
        // 183 px wide in all. The ch1, ch2, ch3 and ch5 rows repeat the same pattern, so a change
        // here must be made to all five.
        GroupLayout jChannel4Layout = new GroupLayout(jChannel4);
        jChannel4.setLayout(jChannel4Layout);
        jChannel4Layout.setHorizontalGroup(
            jChannel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel4Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelArea17, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cbDisplay22, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay23, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay24, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay25, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay26, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay27, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay28, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
        // Vertically, the row is one band 20 px high; label and boxes share it.
        jChannel4Layout.setVerticalGroup(
            jChannel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel4Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jChannel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cbDisplay28, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay27, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay26, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay25, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay24, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay23, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay22, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea17, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        // Column headers "6" and "7" are grey and centred in 20 px cells, like the "1" to "5"
        // headers, so each sits over its checkbox column.
        jLabelArea13.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea13.setForeground(new Color(153, 153, 153));
        jLabelArea13.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea13.setText("6");

        jLabelArea14.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea14.setForeground(new Color(153, 153, 153));
        jLabelArea14.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea14.setText("7");

        jLabelArea15.setFont(new Font("Tahoma", Font.BOLD, 10));
        jLabelArea15.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea15.setText("ch2");

        cbDisplay8.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay8ActionPerformed(evt);
            }
        });

        cbDisplay9.setSelected(true);
        cbDisplay9.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay9ActionPerformed(evt);
            }
        });

        cbDisplay10.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay10ActionPerformed(evt);
            }
        });

        cbDisplay11.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay11ActionPerformed(evt);
            }
        });

        cbDisplay12.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay12.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay12ActionPerformed(evt);
            }
        });

        cbDisplay13.setSelected(true);
        cbDisplay13.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay13.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay13ActionPerformed(evt);
            }
        });

        cbDisplay14.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay14.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay14ActionPerformed(evt);
            }
        });

        GroupLayout jChannel2Layout = new GroupLayout(jChannel2);
        jChannel2.setLayout(jChannel2Layout);
        jChannel2Layout.setHorizontalGroup(
            jChannel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel2Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelArea15, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cbDisplay8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay9, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay10, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay11, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay12, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay13, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay14, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
        jChannel2Layout.setVerticalGroup(
            jChannel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel2Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jChannel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cbDisplay14, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay13, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay12, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay11, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay10, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea15, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        // Headers "2" to "5" continue the column numbering; their text matches the first
        // channelBox index plus one.
        jLabelArea9.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea9.setForeground(new Color(153, 153, 153));
        jLabelArea9.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea9.setText("2");

        jLabelArea10.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea10.setForeground(new Color(153, 153, 153));
        jLabelArea10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea10.setText("3");

        jLabelArea11.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea11.setForeground(new Color(153, 153, 153));
        jLabelArea11.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea11.setText("4");

        jLabelArea12.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea12.setForeground(new Color(153, 153, 153));
        jLabelArea12.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea12.setText("5");

        jLabelArea2.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea2.setForeground(new Color(153, 153, 153));
        jLabelArea2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea2.setText("1");

        // Row label for channel 5. Its panel is pChannel[4] and holds channelBox[0..6][4].
        jLabelArea18.setFont(new Font("Tahoma", Font.BOLD, 10));
        jLabelArea18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea18.setText("ch5");

        cbDisplay29.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay29.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay29ActionPerformed(evt);
            }
        });

        cbDisplay30.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay30.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay30ActionPerformed(evt);
            }
        });

        cbDisplay31.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay31.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay31ActionPerformed(evt);
            }
        });

        cbDisplay32.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay32.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay32ActionPerformed(evt);
            }
        });

        cbDisplay33.setSelected(true);
        cbDisplay33.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay33.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay33ActionPerformed(evt);
            }
        });

        cbDisplay34.setSelected(true);
        cbDisplay34.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay34.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay34ActionPerformed(evt);
            }
        });

        cbDisplay35.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay35.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay35ActionPerformed(evt);
            }
        });

        GroupLayout jChannel5Layout = new GroupLayout(jChannel5);
        jChannel5.setLayout(jChannel5Layout);
        jChannel5Layout.setHorizontalGroup(
            jChannel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel5Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelArea18, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cbDisplay29, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay30, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay31, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay32, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay33, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay34, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay35, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
        jChannel5Layout.setVerticalGroup(
            jChannel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel5Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jChannel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cbDisplay35, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay34, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay33, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay32, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay31, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay30, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay29, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea18, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        // Row label for channel 3. Its panel is pChannel[2] and holds channelBox[0..6][2].
        jLabelArea16.setFont(new Font("Tahoma", Font.BOLD, 10));
        jLabelArea16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea16.setText("ch3");

        cbDisplay15.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay15.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay15ActionPerformed(evt);
            }
        });

        cbDisplay16.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay16.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay16ActionPerformed(evt);
            }
        });

        cbDisplay17.setSelected(true);
        cbDisplay17.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay17.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay17ActionPerformed(evt);
            }
        });

        cbDisplay18.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay18.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay18ActionPerformed(evt);
            }
        });

        cbDisplay19.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay19.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay19ActionPerformed(evt);
            }
        });

        cbDisplay20.setSelected(true);
        cbDisplay20.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay20.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay20ActionPerformed(evt);
            }
        });

        cbDisplay21.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay21.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay21ActionPerformed(evt);
            }
        });

        GroupLayout jChannel3Layout = new GroupLayout(jChannel3);
        jChannel3.setLayout(jChannel3Layout);
        jChannel3Layout.setHorizontalGroup(
            jChannel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel3Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelArea16, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cbDisplay15, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay16, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay17, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay18, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay20, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay21, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
        jChannel3Layout.setVerticalGroup(
            jChannel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel3Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jChannel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cbDisplay21, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay20, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay19, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay18, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay17, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay16, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay15, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea16, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        // Row label for channel 1. Its panel is pChannel[0] and holds channelBox[0..6][0].
        jLabelArea8.setFont(new Font("Tahoma", Font.BOLD, 10));
        jLabelArea8.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelArea8.setText("ch1");

        cbDisplay1.setSelected(true);
        cbDisplay1.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay1ActionPerformed(evt);
            }
        });

        cbDisplay2.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay2ActionPerformed(evt);
            }
        });

        cbDisplay3.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay3ActionPerformed(evt);
            }
        });

        cbDisplay4.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay4ActionPerformed(evt);
            }
        });

        cbDisplay5.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay5ActionPerformed(evt);
            }
        });

        cbDisplay6.setSelected(true);
        cbDisplay6.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay6ActionPerformed(evt);
            }
        });

        cbDisplay7.setMargin(new Insets(0, 0, 0, 0));
        cbDisplay7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbDisplay7ActionPerformed(evt);
            }
        });

        GroupLayout jChannel1Layout = new GroupLayout(jChannel1);
        jChannel1.setLayout(jChannel1Layout);
        jChannel1Layout.setHorizontalGroup(
            jChannel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jLabelArea8, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cbDisplay1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(cbDisplay7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );
        jChannel1Layout.setVerticalGroup(
            jChannel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jChannel1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jChannel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cbDisplay7, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cbDisplay1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea8, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0))
        );

        // The grid panel indents 5 px and stacks the header strip above the five channel rows. The
        // header uses the same 40 + 7×20 px pattern as the rows, so the numbers line up with the
        // box columns.
        GroupLayout jPanelDisplayLayout = new GroupLayout(jPanelDisplay);
        jPanelDisplay.setLayout(jPanelDisplayLayout);
        jPanelDisplayLayout.setHorizontalGroup(
            jPanelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelDisplayLayout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addGroup(jPanelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jChannel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jChannel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jChannel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jChannel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jChannel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanelDisplayLayout.createSequentialGroup()
                            .addComponent(jLabelArea5, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea9, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea10, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea11, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea12, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea13, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, 0)
                            .addComponent(jLabelArea14, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                    .addGap(0, 0, 0))
        );
        // The header labels are 10 px high, the channel rows follow without gaps, and 2 px closes
        // the panel. GroupLayout honours visibility by default, so rows hidden by updateWindow
        // take up no space.
        jPanelDisplayLayout.setVerticalGroup(
            jPanelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanelDisplayLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelArea5, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea10, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea11, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea12, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea13, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea14, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 0, 0)
                    .addComponent(jChannel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jChannel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jChannel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jChannel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jChannel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2))
        );

        jSeparator2.setForeground(new Color(204, 204, 204));

        jLabelArea22.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea22.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea22.setText("Montage:");

        cMode.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The selected index is the mode switch read by updateWindow and combine: 0 SnapShot, 1
        // Timelapse, 2 Kymograph. Entry order must not change without changing those tests.
        cMode.setModel(new DefaultComboBoxModel(new String[] { "SnapShot", "Timelapse", "Kymograph" }));
        cMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cModeActionPerformed(evt);
            }
        });

        jLabelArea4.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea4.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea4.setText("Range:");

        tRange.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tRange.setHorizontalAlignment(SwingConstants.RIGHT);
        // "1-max" is the designer, preference and reset default. combine turns the text into a
        // Range only outside SnapShot, and the slice buttons rewrite it around the "-" separator.
        tRange.setText("1-max");
        tRange.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tRange.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tRangeActionPerformed(evt);
            }
        });

        jLabelArea3.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea3.setText("inc.");

        tIncrement.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tIncrement.setHorizontalAlignment(SwingConstants.RIGHT);
        // The increment is parsed with Integer.parseInt in every mode, so it must remain
        // whole-number text.
        tIncrement.setText("1");
        tIncrement.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tIncrement.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tIncrementActionPerformed(evt);
            }
        });

        tHeight.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        // The crop height is converted with Property.toInt and becomes the height of the crop
        // rectangle at 0,0. tWidth supplies the width the same way.
        tHeight.setText("max");
        tHeight.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tHeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tHeightActionPerformed(evt);
            }
        });

        jLabelArea21.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea21.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea21.setText("x");

        tWidth.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tWidth.setHorizontalAlignment(SwingConstants.RIGHT);
        tWidth.setText("max");
        tWidth.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tWidthActionPerformed(evt);
            }
        });

        jLabelArea20.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea20.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea20.setText("Crop:");

        jLabelArea25.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea25.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea25.setText("Scaling:");

        cScalingMethod.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // 0 disables scaling, 1 selects ImageProcessor.BILINEAR and 2 selects
        // ImageProcessor.BICUBIC in combine.
        cScalingMethod.setModel(new DefaultComboBoxModel(new String[] { "*none*", "bilinear", "bicubic" }));
        cScalingMethod.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cScalingMethodActionPerformed(evt);
            }
        });

        tRatioW.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tRatioW.setHorizontalAlignment(SwingConstants.RIGHT);
        tRatioW.setText("1");
        tRatioW.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tRatioW.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tRatioWActionPerformed(evt);
            }
        });

        jLabelArea23.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea23.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea23.setText("Ratio:");

        jLabelArea24.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea24.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelArea24.setText("x");

        tRatioH.setFont(new Font("Tahoma", Font.PLAIN, 10));
        tRatioH.setHorizontalAlignment(SwingConstants.RIGHT);
        tRatioH.setText("1");
        tRatioH.setToolTipText("Particles with Area outside the range specified in this field are rejected. Values may range between 0 and max.");
        tRatioH.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tRatioHActionPerformed(evt);
            }
        });

        jLabelArea1.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea1.setText("Kym. Proj.:");

        cProjectionMode.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The constructor replaces this list with Geometry.STATISTIC_NAME_SHORT. In combine, index
        // 0 is passed to the kymograph as Geometry.MAX.
        cProjectionMode.setModel(new DefaultComboBoxModel(new String[] { "default", "mean" }));
        cProjectionMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cProjectionModeActionPerformed(evt);
            }
        });

        // Rows for range and increment, crop width and height, projection, scaling method, and
        // width and height ratios. Labels are 60 px wide followed by a 3 px gap. The ratio row
        // indents 10 px and uses a 50 px label, so its fields still start at 10 + 50 + 3 = 63 px,
        // aligned with the rows above.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The projection row sits in its own sequential group with its own 5 px margins. That
        // gives it the same left edge as the other rows even though it is declared outside their
        // parallel group.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabelArea4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addGap(3, 3, 3)
                            .addComponent(tRange, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addGap(2, 2, 2)
                            .addComponent(jLabelArea3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(2, 2, 2)
                            .addComponent(tIncrement, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabelArea20, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addGap(3, 3, 3)
                            .addComponent(tWidth, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addGap(2, 2, 2)
                            .addComponent(jLabelArea21, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(2, 2, 2)
                            .addComponent(tHeight, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabelArea25, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addGap(3, 3, 3)
                            .addComponent(cScalingMethod, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addGap(10, 10, 10)
                            .addComponent(jLabelArea23, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addGap(3, 3, 3)
                            .addComponent(tRatioW, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addGap(2, 2, 2)
                            .addComponent(jLabelArea24, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(2, 2, 2)
                            .addComponent(tRatioH, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                    .addGap(5, 5, 5))
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addComponent(jLabelArea1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addGap(3, 3, 3)
                    .addComponent(cProjectionMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(5, 5, 5))
        );
        // The vertical order is range, crop, projection, scaling, ratio. It differs from the
        // declaration order in the horizontal group, because GroupLayout places each axis
        // independently.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                    .addGap(2, 2, 2)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tIncrement, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea3, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(tRange, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tHeight, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea21, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(tWidth, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea20, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cProjectionMode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cScalingMethod, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea25, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tRatioH, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea24, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(tRatioW, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea23, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2))
        );

        jLabelArea26.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea26.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea26.setText("Output:");

        cOutput.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // Index 0 (rgb) composites the images; index 1 (raw) reaches the default branch of
        // combine's switch.
        cOutput.setModel(new DefaultComboBoxModel(new String[] { "rgb", "raw" }));
        cOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cOutputActionPerformed(evt);
            }
        });

        jLabelArea27.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabelArea27.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelArea27.setText("Combine:");

        cCombine.setFont(new Font("Tahoma", Font.PLAIN, 10));
        // The index goes as the last argument to ImPlus.combine. For rgb output, 0 instead shows
        // each composite in its own window.
        cCombine.setModel(new DefaultComboBoxModel(new String[] { "*none*", "vertical", "horizontal" }));
        cCombine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cCombineActionPerformed(evt);
            }
        });

        // The settings panel stacks separator 2, the grid, separator 1 and the numeric panel full
        // width. The six label-and-combo rows use 60 px labels, a 3 px gap and 5 px side margins.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator2)
                .addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanelDisplay, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGap(5, 5, 5)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea26, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cOutput, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea6, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cBleachCorrectionMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cMode, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea22, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cMontage, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea27, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cCombine, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(jLabelArea19, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                    .addGap(3, 3, 3)
                                    .addComponent(cComposite, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addGap(5, 5, 5))
                .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
        );
        // Top to bottom: mode, bleach correction, montage, output, combine, channels, a 3 px
        // separator, the grid, a second separator and the numeric panel. Rows are 20 px high with
        // 2 px gaps.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cMode, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cBleachCorrectionMode, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelArea22, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cMontage, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelArea26, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cOutput, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabelArea27, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cCombine, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(cComposite, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelArea19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 3, GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2)
                    .addComponent(jPanelDisplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(2, 2, 2)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0))
        );

        // The content pane holds the settings panel above the toolbar, with 5 px margins on every
        // side and 2 px between the two.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(5, 5, 5))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(2, 2, 2)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(5, 5, 5))
        );

        // pack sizes the frame to the preferred sizes computed above; the constructor then makes
        // it non-resizable at that size.
        pack();
    }                                                        

    private void EditBlank1ActionPerformed(ActionEvent evt) {                                           
        
    }                                          

    /**
     * The combine button runs the whole pass directly in this handler on the event thread.
     */
    private void bCombineStackActionPerformed(ActionEvent evt) {                                              
        combine();
    }                                             

    private void tIncrementActionPerformed(ActionEvent evt) {                                           

    }                                          

    /**
     * Every combo handler that calls updateWindow keeps dependent fields in step with the new
     * choice as soon as it is made.
     */
    private void cMontageActionPerformed(ActionEvent evt) {                                         
        updateWindow();
    }                                        

    private void tRangeActionPerformed(ActionEvent evt) {                                       
        
    }                                      

    /**
     * Sets the range start to the image position from ImPlus.getPosition and keeps the text after
     * the last "-" as the end. For example, "1-max" at position 5 becomes "5-max". "7" has no "-",
     * so lastIndexOf gives -1, the end is the whole text, and the result is "5-7".
     */
    private void bSliceStartActionPerformed(ActionEvent evt) {                                            
        ImagePlus imagePlus = WindowManager.getCurrentImage();
        if (imagePlus != null) {
            int index = ImPlus.getPosition(imagePlus);
            String range = tRange.getText();
            String end = range.substring(range.lastIndexOf("-")+1);
            tRange.setText(index + "-"+ end);
        }          
        
    }                                           

    /**
     * Sets the range end to the current position and keeps the start. For example, "1-max" at
     * position 9 becomes "1-9".
     */
    private void bSliceEndActionPerformed(ActionEvent evt) {                                          
        ImagePlus imagePlus = WindowManager.getCurrentImage();
        if (imagePlus != null) {
            int index = ImPlus.getPosition(imagePlus);
            String range = tRange.getText();
            // a range without separator is taken as its start
            int separator = range.lastIndexOf("-");
            String start = separator >= 0 ? range.substring(0, separator) : range;
            tRange.setText(start + "-"+ index);
        }                        
    }                                         

    /**
     * Restores the same "1-max" used as designer default and preference fallback.
     */
    private void bSliceResetActionPerformed(ActionEvent evt) {                                            
        tRange.setText("1-max");
    }                                           

    /**
     * Narrows the range to the current position alone; for example, position 5 gives "5-5".
     */
    private void bSliceActiveActionPerformed(ActionEvent evt) {                                             
        ImagePlus imagePlus = WindowManager.getCurrentImage();
        if (imagePlus != null) {
            int index = ImPlus.getPosition(imagePlus);           
            tRange.setText(index + "-"+ index);
        }        
    }                                            

    private void cbDisplay1ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cBleachCorrectionModeActionPerformed(ActionEvent evt) {                                                      
        updateWindow();
    }                                                     

    private void cbDisplay2ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay3ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay4ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay5ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay6ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay7ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay8ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay9ActionPerformed(ActionEvent evt) {                                           

    }                                          

    private void cbDisplay10ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay11ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay12ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay13ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay14ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay15ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay16ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay17ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay18ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay19ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay20ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay21ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay22ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay23ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay24ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay25ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay26ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay27ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay28ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay29ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay30ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay31ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay32ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay33ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay34ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cbDisplay35ActionPerformed(ActionEvent evt) {                                            

    }                                           

    private void cCompositeActionPerformed(ActionEvent evt) {                                               
        updateWindow();
    }                                              

    private void tWidthActionPerformed(ActionEvent evt) {                                       

    }                                      

    private void tHeightActionPerformed(ActionEvent evt) {                                        

    }                                       

    private void cProjectionModeActionPerformed(ActionEvent evt) {                                                
        updateWindow();
    }                                               

    private void cModeActionPerformed(ActionEvent evt) {                                      
        updateWindow();
    }                                     

    private void tRatioWActionPerformed(ActionEvent evt) {                                        

    }                                       

    private void tRatioHActionPerformed(ActionEvent evt) {                                        
        
    }                                       

    private void cScalingMethodActionPerformed(ActionEvent evt) {                                               
        updateWindow();
    }                                              

    private void cOutputActionPerformed(ActionEvent evt) {                                        
        updateWindow();
    }                                       

    private void cCombineActionPerformed(ActionEvent evt) {                                         
        updateWindow();
    }                                        

    private void tIndexActionPerformed(ActionEvent evt) {                                       
        
    }                                      


    public static void main() {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Each button triggers its handler through the listeners set up in initComponents. The slice
     * buttons only rewrite tRange; nothing runs until bCombineStack is pressed.
     */
    private JButton bCombineStack;
    private JButton bSliceActive;
    private JButton bSliceEnd;
    private JButton bSliceReset;
    private JButton bSliceStart;
    private JComboBox cBleachCorrectionMode;
    private JComboBox cCombine;
    private JComboBox cComposite;
    /**
     * Read by updateWindow and combine on every call; see its entries in initComponents for the
     * index meanings.
     */
    private JComboBox cMode;
    private JComboBox cMontage;
    private JComboBox cOutput;
    private JComboBox cProjectionMode;
    private JComboBox cScalingMethod;
    /**
     * The 35 grid boxes are reached through channelBox after construction. Preferences, getDisplay
     * and setDisplay use that array, and their own handlers do nothing.
     */
    private JCheckBox cbDisplay1;
    private JCheckBox cbDisplay10;
    private JCheckBox cbDisplay11;
    private JCheckBox cbDisplay12;
    private JCheckBox cbDisplay13;
    private JCheckBox cbDisplay14;
    private JCheckBox cbDisplay15;
    private JCheckBox cbDisplay16;
    private JCheckBox cbDisplay17;
    private JCheckBox cbDisplay18;
    private JCheckBox cbDisplay19;
    private JCheckBox cbDisplay2;
    private JCheckBox cbDisplay20;
    private JCheckBox cbDisplay21;
    private JCheckBox cbDisplay22;
    private JCheckBox cbDisplay23;
    private JCheckBox cbDisplay24;
    private JCheckBox cbDisplay25;
    private JCheckBox cbDisplay26;
    private JCheckBox cbDisplay27;
    private JCheckBox cbDisplay28;
    private JCheckBox cbDisplay29;
    private JCheckBox cbDisplay3;
    private JCheckBox cbDisplay30;
    private JCheckBox cbDisplay31;
    private JCheckBox cbDisplay32;
    private JCheckBox cbDisplay33;
    private JCheckBox cbDisplay34;
    private JCheckBox cbDisplay35;
    private JCheckBox cbDisplay4;
    private JCheckBox cbDisplay5;
    private JCheckBox cbDisplay6;
    private JCheckBox cbDisplay7;
    private JCheckBox cbDisplay8;
    private JCheckBox cbDisplay9;
    /**
     * The five channel row panels are reached through pChannel, whose order ties row i to channel
     * i+1.
     */
    private JPanel jChannel1;
    private JPanel jChannel2;
    private JPanel jChannel3;
    private JPanel jChannel4;
    private JPanel jChannel5;
    private JLabel jLabelArea;
    private JLabel jLabelArea1;
    private JLabel jLabelArea10;
    private JLabel jLabelArea11;
    private JLabel jLabelArea12;
    private JLabel jLabelArea13;
    private JLabel jLabelArea14;
    private JLabel jLabelArea15;
    private JLabel jLabelArea16;
    private JLabel jLabelArea17;
    private JLabel jLabelArea18;
    private JLabel jLabelArea19;
    private JLabel jLabelArea2;
    private JLabel jLabelArea20;
    private JLabel jLabelArea21;
    private JLabel jLabelArea22;
    private JLabel jLabelArea23;
    private JLabel jLabelArea24;
    private JLabel jLabelArea25;
    private JLabel jLabelArea26;
    private JLabel jLabelArea27;
    private JLabel jLabelArea3;
    private JLabel jLabelArea4;
    private JLabel jLabelArea5;
    private JLabel jLabelArea6;
    private JLabel jLabelArea8;
    private JLabel jLabelArea9;
    /**
     * Toolbar holding the slice buttons, the index field and the combine button.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    /**
     * The grid container, shown by updateWindow only for manual composite with rgb output.
     */
    private JPanel jPanelDisplay;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTextField tHeight;
    private JTextField tIncrement;
    /**
     * Holds the title suffix, which combine advances after each run when it is numeric.
     */
    private JTextField tIndex;
    /**
     * Read as a Range outside SnapShot mode and rewritten by the four slice buttons.
     */
    private JTextField tRange;
    /**
     * The height and width ratios feed the resize step; a value other than 1 in either enables it
     * when a method is chosen.
     */
    private JTextField tRatioH;
    private JTextField tRatioW;
    /**
     * Crop width text converted with Property.toInt; "max" is its designer and preference default.
     */
    private JTextField tWidth;

}
