/*
 * Lets the user pick a new value for one PdColor in a modal window and writes it back only on OK.
 * Palette buttons and the three sliders all lead into setChosen. setChosen stores the candidate in
 * m_chosen and mirrors it on the sliders, labels and swatch. The PdColor itself stays untouched
 * until OK applies m_chosen and calls update(null) on it.
 */
package jv.number;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsConfig;
import jv.object.PsDialog;

/**
 * Modal dialog to choose a color for a PdColor: a palette of standard colors, one slider per
 * red, green and blue component, and a swatch of the chosen color. OK sets the color and
 * notifies its parent, Cancel leaves it unchanged.
 */
public class PdColor_Dialog extends PsDialog implements AdjustmentListener {

	/** Standard colors of the palette. */
	private static final Color[]	PALETTE = {
		Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white, Color.red, Color.pink,
		Color.orange, Color.yellow, Color.green, Color.cyan, Color.blue, Color.magenta};

	/** Color edited by this dialog. */
	protected PdColor		m_color;
	/** Color currently chosen in the dialog. */
	protected Color			m_chosen;
	/** Swatch showing the chosen color. */
	protected Panel			m_pSwatch;
	/** Palette buttons, one per entry of PALETTE. */
	protected Button[]		m_bPalette;
	/** Sliders for red, green and blue. */
	protected Scrollbar[]	m_sRgb;
	/** Labels showing red, green and blue values. */
	protected Label[]		m_lRgb;

	/**
	 * Constructor builds the dialog showing the current color of the given PdColor.
	 */
	public PdColor_Dialog(PdColor color) {
		// The dialog is modal and takes the color's name as its title.
		super(PsConfig.getFrame(), color.getName(), true);
		m_color = color;
		setLayout(new BorderLayout());

		Panel pPalette = new Panel(new GridLayout(1, PALETTE.length));
		m_bPalette = new Button[PALETTE.length];
		for (int i=0; i<PALETTE.length; i++) {
			m_bPalette[i] = new Button(" ");
			m_bPalette[i].setBackground(PALETTE[i]);
			m_bPalette[i].addActionListener(this);
			pPalette.add(m_bPalette[i]);
		}
		add(pPalette, BorderLayout.NORTH);

		Panel pCenter = new Panel(new GridLayout(1, 2));
		Panel pSliders = new Panel(new GridLayout(3, 2));
		String[] rgb = {"R", "G", "B"};
		m_sRgb = new Scrollbar[3];
		m_lRgb = new Label[3];
		for (int i=0; i<3; i++) {
			m_lRgb[i] = new Label(rgb[i]);
			pSliders.add(m_lRgb[i]);
			// A visible amount of 16 with a maximum of 255+16 lets the slider value run exactly
			// over 0..255, because a scrollbar's value stops at its maximum minus its visible
			// amount.
			m_sRgb[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 16, 0, 255+16);
			m_sRgb[i].addAdjustmentListener(this);
			pSliders.add(m_sRgb[i]);
		}
		pCenter.add(pSliders);
		m_pSwatch = new Panel();
		pCenter.add(m_pSwatch);
		add(pCenter, BorderLayout.CENTER);
		add(getBottomButtons(5), BorderLayout.SOUTH);

		// Called last because setChosen writes into the sliders, labels and swatch built above.
		setChosen(color.getColor());
		setSize(420, 200);
	}

	/**
	 * Slider moved: take the red, green and blue values of the sliders.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The new color is built from the three slider values with no alpha, so any alpha of the
		// edited color is dropped once a slider moves.
		setChosen(new Color(m_sRgb[0].getValue(), m_sRgb[1].getValue(), m_sRgb[2].getValue()));
	}

	/**
	 * Palette buttons choose their color; OK applies the chosen color to the PdColor.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// A palette hit returns at once, so super.actionPerformed only ever sees the other
		// buttons.
		for (int i=0; i<PALETTE.length; i++) {
			if (source == m_bPalette[i]) {
				setChosen(PALETTE[i]);
				return;
			}
		}
		// Only OK changes the PdColor: setColor refreshes its panels, and update(null) then goes
		// to the PdColor itself.
		if (source == m_bOk) {
			m_color.setColor(m_chosen);
			m_color.update(null);
		}
		super.actionPerformed(e);
	}

	/** Show the given color in swatch, sliders and labels. */
	private void setChosen(Color color) {
		m_chosen = color;
		int[] rgb = {color.getRed(), color.getGreen(), color.getBlue()};
		String[] name = {"R ", "G ", "B "};
		for (int i=0; i<3; i++) {
			// A slider is set only when its value differs, so the slider that produced the color
			// is left alone.
			if (m_sRgb[i].getValue() != rgb[i])
				m_sRgb[i].setValue(rgb[i]);
			m_lRgb[i].setText(name[i]+rgb[i]);
		}
		m_pSwatch.setBackground(color);
		m_pSwatch.repaint();
	}
}
