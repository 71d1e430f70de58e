/*
 * Shows a ListOfBacteria as a table. The field particles holds a snapshot array of the list, the
 * table model reads its rows from that array, and a change listener on the list replaces the
 * snapshot and tells the table to refresh. select highlights the row of a given particle. The
 * optional Save button writes the list to a file the user picks.
 */
package com.quatetec.microbeJ.panels;

import com.quatetec.microbeJ.ListOfBacteria;
import com.quatetec.microbeJ.Particle;
import com.quatetec.resultJ.RJ;
import com.quatetec.resultJ.panels.EditListPanel;
import com.quatetec.resultJ.ui.MicrobeJButton;

import ij.io.SaveDialog;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The particles of a ListOfBacteria in a table, one row each, following the changes of the list,
 * with a button saving the list when saving is on.
 */
public class EditListOfBacteriaPanel extends EditListPanel
{
	public static final String[] COLUMNS = {"Position", "Name", "Type", "Category", "Accepted", "Area", "Length", "Width", "Intensity"};
	private final ListOfBacteria list;
	private Particle[] particles;
	private final JTable table;

	private static final long serialVersionUID = 1L;

	public EditListOfBacteriaPanel(ListOfBacteria list, boolean isSaveActive)
	{
		this.list = list;
		// The only snapshot taken outside the change listener; the table shows the list as of its
		// last change event.
		this.particles = list.toArray();
		setLayout(new BorderLayout());
		AbstractTableModel model = new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return particles.length;
			}

			@Override
			public int getColumnCount()
			{
				return COLUMNS.length;
			}

			@Override
			public String getColumnName(int column)
			{
				return COLUMNS[column];
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				return getValue(particles[row], column);
			}
		};
		list.addChangeListener(e ->
		{
			// The array is replaced before the event fires, so the row count and the values the
			// table reads again agree.
			particles = list.toArray();
			model.fireTableDataChanged();
		});
		table = new JTable(model);
		add(new JScrollPane(table), BorderLayout.CENTER);
		if (isSaveActive)
		{
			JButton save = new MicrobeJButton();
			save.setText("Save");
			save.addActionListener(e -> save());
			add(save, BorderLayout.SOUTH);
		}
	}

	@Override
	public void select(Particle particle)
	{
		// The lookup uses equals on the current snapshot; a particle that is not listed leaves the
		// selection unchanged.
		int row = Arrays.asList(particles).indexOf(particle);
		if (row >= 0) table.setRowSelectionInterval(row, row);
	}

	/**
	 * The value of a particle in a column of COLUMNS.
	 */
	private static Object getValue(Particle p, int column)
	{
		switch (column)
		{
			// Positions are shown counting from 1; a particle without an image position shows 0.
			case 0: return p.getImPosition() != null ? p.getImPosition().getPosition() + 1 : 0;
			case 1: return p.type;
			case 2: return p.getTitle();
			case 3: return p.getCategory();
			case 4: return p.isAccepted();
			case 5: return p.getArea();
			case 6: return p.getLength();
			case 7: return p.getWidth();
			// Every column past 7 falls to intensity, which is column 8 of COLUMNS.
			default: return p.getIntensity();
		}
	}

	private void save()
	{
		SaveDialog sd = new SaveDialog("Save " + list.getLabel(), list.getLabel(), ".ser");
		// A null file name means the dialog was cancelled, so nothing is written.
		if (sd.getFileName() == null) return;
		try
		{
			list.save(sd.getDirectory() + sd.getFileName());
		}
		catch (IOException e)
		{
			// A failed write is reported in an error dialog rather than thrown to the caller.
			RJ.showError("Cannot save " + list.getLabel(), e);
		}
	}
}
