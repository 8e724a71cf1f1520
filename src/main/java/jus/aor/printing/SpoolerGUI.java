package jus.aor.printing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jus.util.WriterArea;

/**
 * Window that shows the spooler's log, with a Clear button to empty it.
 */
public class SpoolerGUI {
	protected JFrame f = new JFrame("Spooler d'impression");
	protected JButton Clear;
	
	protected WriterArea mouchard = new WriterArea(); // ceci est le mouchard qui affichara les messages indiquant le fonctionnement du spooler
	protected JScrollPane scrollPane = new JScrollPane(mouchard);
	
	protected JMenuBar menuBar;
	protected JPanel panel = new JPanel();
	
	// ce qui permet d'accéder au service métier et au contrôle de l'affichage
	protected Spooler spooler; 

	/**
	 * s est le service métier
	 * on va s'abonner au flux de ce service
	 * et on va ajouter un élément visuel pour contrôler et afficher les signes de vie du spooler
	 * @param s
	 */

	public SpoolerGUI(Spooler s){
		spooler = s;
		// Closing this frame releases only the frame and leaves the JVM running. ServerGUI calls
		// System.exit instead.
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        Logger log = Logger.getLogger("Jus.Aor.Printing.Spooler");
	    log.addHandler(new WriterAreaHandler(mouchard.out));	    
        // Keeps spooler records out of the parent handlers, so they show only in the area.
        log.setUseParentHandlers(false);
					
		panel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane,BorderLayout.CENTER);
	
		f.setPreferredSize(new Dimension(550,400));
		f.getContentPane().add(panel);
		f.getContentPane().add(getMenuBar(),BorderLayout.NORTH);
		f.pack();
		f.setVisible(true);
	}
	
	private JMenuBar getMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getClear());
		}
		return menuBar;
	}

	private JButton getClear() {
		if (Clear == null) {
			Clear = new JButton("Clear");
			Clear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mouchard.setText("");
				}
			});
		}
		return Clear;
	}
	/**
	 * Only hides the frame. The log handler stays attached, so records are still written to the
	 * area.
	 */
	public void dispose(){
		f.setVisible(false);
	}
}
