/*
 * Builds the print server's window and its startup routine. Log records from the
 * "Jus.Aor.Printing.Server" logger go to a scrolling area. A bottom row of fields holds backlog,
 * port, pool size and a print-time formula, and each field pushes its value to the Server once
 * when it is created and again whenever Enter is pressed. The Server menu's Start and Stop items
 * call the server and flip which fields and items are enabled. The constructor calls the server's
 * setters while building, so the Server must be non-null before the window is made.
 */
package jus.aor.printing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jus.util.Formule;
import jus.util.WriterArea;

public class ServerGUI {
	protected JFrame f = new JFrame("Server d'impression");
	protected JMenuItem Quit = new JMenuItem("Quit");

	/**
	 * Receives every record through the handler attached to its out stream in the constructor;
	 * Clear only empties what is shown, and logging carries on.
	 */
	protected WriterArea mouchard = new WriterArea(); // ceci est le mouchard qui affichara les messages indiquant le fonctionnement du serveur
	protected JScrollPane scrollPane = new JScrollPane(mouchard);
	
	// les widget placés en bas
	protected JLabel backlogLabel = new JLabel("backlog");
	protected JLabel portLabel = new JLabel("port");
	/**
	 * The text is parsed with Integer.parseInt, so empty or non-numeric input throws in the
	 * listener and the server's port stays unchanged.
	 */
	protected JTextField portWidget = new JTextField("3000", 4);
	/**
	 * Built lazily by getBacklogWidget; the Start and Stop listeners use it directly, which works
	 * because the constructor calls that getter first.
	 */
	protected JTextField backlogWidget;
	
	protected JPanel panel = new JPanel();
	protected JPanel controlerPanel = new JPanel();
	
	// les menus
	protected JMenu ServerMenu;
	protected JMenuItem Start;
	protected JMenuItem Stop;
	protected final ButtonGroup buttonGroup = new ButtonGroup();
	
	protected JMenuBar menuBar;
	
	protected JLabel PoolSizeLabel;
	protected JTextField PoolSizeWidget;
	protected JButton Clear;
	
	// ce qui permet d'accéder au service métier et au contrôle de l'affichage
	protected Server server; 
	private JSeparator separator;
	private JLabel FormuleLabel;
	protected JTextField FormuleTimeSize;
	
	/**
	 * The formula last built from FormuleTimeSize, or a constant-100 formula if building failed.
	 */
	protected Formule calculTempsImpressionFichier;

	/**
	 * s est le service métier
	 * on va s'abonner au flux de ce service
	 * et on va ajouter un élément visuel pour contrôler et afficher les signes de vie du serveur
	 * @param s
	 */

	public ServerGUI(Server s){
		server = s;
        Logger log = Logger.getLogger("Jus.Aor.Printing.Server");
	    log.addHandler(new WriterAreaHandler(mouchard.out));
        // Without this, records would also go up to the parent logger's handlers instead of only
        // to this window.
        log.setUseParentHandlers(false);
					
		// getServerMenu has already added Start and Stop, so the separator and Quit land below
		// them.
		getServerMenu().add(getSeparator());
		Quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}	
		});
		getServerMenu().add(Quit);
		
		controlerPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));
		FlowLayout fl_controlerPanel = new FlowLayout();
		fl_controlerPanel.setAlignment(FlowLayout.LEFT);
		controlerPanel.setLayout(fl_controlerPanel);
		controlerPanel.add(backlogLabel);
		controlerPanel.add(getBacklogWidget());
		controlerPanel.add(portLabel);

		portWidget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				server.setport(Integer.parseInt(portWidget.getText()));
			}	
		});
		portWidget.setToolTipText("Le port sur lequel est attaché le service d'impression");
		// Sends the default 3000 at construction, so the server has a port even if the field is
		// never edited.
		server.setport(Integer.parseInt(portWidget.getText()));
		
		controlerPanel.add(portWidget);
		
		panel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane,BorderLayout.CENTER);
		panel.add(controlerPanel,BorderLayout.SOUTH);

		// FlowLayout places these after the port field, left to right, and wraps when the row is
		// too narrow.
		controlerPanel.add(getPoolSizeLabel());
		controlerPanel.add(getPoolSizeWidget());
		
		controlerPanel.add(getFormuleLabel());
		controlerPanel.add(getFormuleTimeSize());
		
		f.setPreferredSize(new Dimension(750,400));
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		f.getContentPane().add(panel);
		// The panel above was added with no constraint and goes to CENTER.
		f.getContentPane().add(getMenuBar(),BorderLayout.NORTH);
		// pack sizes the frame from the preferred size set just above.
		f.pack();
		f.setVisible(true);
	}
	
	/**
	 * Starts the program: the spooler and its window, the server joined to that spooler and its
	 * window, then sets the spooler going.
	 */
	public static void main(String[] args) {
		// The spooler window is built before the server, and spooler.start() runs only after both
		// windows exist and their log handlers are attached.
		Spooler spooler = new Spooler();
		new SpoolerGUI(spooler);
		new ServerGUI(new Server(spooler));
		spooler.start();
	}

	private JMenu getServerMenu() {
		if (ServerMenu == null) {
			ServerMenu = new JMenu("Server...");
			// JMenu is an AbstractButton, so it can join a ButtonGroup.
			buttonGroup.add(ServerMenu);
			ServerMenu.add(getStart());
			ServerMenu.add(getStop());
		}
		return ServerMenu;
	}
	
	private JMenuItem getStart() {
		if (Start == null) {
			Start = new JMenuItem("Start");
			Start.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Locks backlog, port and pool size while running, so these settings only
					// change between Stop and Start.
					backlogWidget.setEnabled(false);
					portWidget.setEnabled(false); 
					PoolSizeWidget.setEnabled(false);
					server.start();
					Start.setEnabled(false);
					Stop.setEnabled(true);
					// While running, Quit is greyed out, but closing the window still calls
					// System.exit.
					Quit.setEnabled(false);
				}	
			});
			// Initial state: Start enabled and Stop disabled, matching a server that has not
			// started.
			Start.setEnabled(true);
		}
		return Start;
	}
	
	private JMenuItem getStop() {
		if (Stop == null) {
			Stop = new JMenuItem("Stop");
			Stop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					backlogWidget.setEnabled(true);
					portWidget.setEnabled(true);
					PoolSizeWidget.setEnabled(true);
					server.stop();
					Start.setEnabled(true);
					Stop.setEnabled(false);
					Quit.setEnabled(true);
				}	
			});
			Stop.setEnabled(false);
		}
		return Stop;
	}
	
	private JMenuBar getMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getServerMenu());
			menuBar.add(getClear());
		}
		return menuBar;
	}
	
	private JTextField getBacklogWidget() {
		if (backlogWidget == null) {
			backlogWidget = new JTextField();
			backlogWidget.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					server.setBacklog(Integer.parseInt(backlogWidget.getText()));
				}
			});
			backlogWidget.setToolTipText("La taille de temporisation de la master socket");
			backlogWidget.setText("1");
			backlogWidget.setColumns(2);
			// Sends the default backlog of 1 at creation; typed values reach the server only on
			// Enter.
			server.setBacklog(Integer.parseInt(backlogWidget.getText()));
		}
		return backlogWidget;
	}
	private JLabel getPoolSizeLabel() {
		if (PoolSizeLabel == null) {
			PoolSizeLabel = new JLabel("pool size");
		}
		return PoolSizeLabel;
	}
	private JTextField getPoolSizeWidget() {
		if (PoolSizeWidget == null) {
			PoolSizeWidget = new JTextField();
			PoolSizeWidget.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					server.setPoolSize(Integer.parseInt(PoolSizeWidget.getText()));
				}
			});
			PoolSizeWidget.setToolTipText("La taille du pool d'esclaves pré-construits");
			PoolSizeWidget.setText("0");
			PoolSizeWidget.setColumns(2);
			// Sends the default pool size of 0 at creation, before any Start.
			server.setPoolSize(Integer.parseInt(PoolSizeWidget.getText()));
		}
		return PoolSizeWidget;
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
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
		}
		return separator;
	}
	private JLabel getFormuleLabel() {
		if (FormuleLabel == null) {
			FormuleLabel = new JLabel("Formule");
		}
		return FormuleLabel;
	}
	private JTextField getFormuleTimeSize() {
		if (FormuleTimeSize == null) {
			FormuleTimeSize = new JTextField();
			FormuleTimeSize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Compiles the typed expression with one int parameter named size; any
						// exception here triggers the fallback below.
						calculTempsImpressionFichier=Formule.newFormule("int size",FormuleTimeSize.getText());
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null,"Formule erronée on utilise la valeur 100 par défaut");
						// The fallback ignores its arguments and always returns 100.
						calculTempsImpressionFichier=new Formule() {
							@Override
							public Object eval(Object... parametres) throws Exception {
								return 100;
							}
						};
					}
					// Like port, backlog and pool size, the formula is also sent when the field is
					// made.
					server.impressionTimeOfSize(calculTempsImpressionFichier);
				}
			});
			// Default: at least 100, else 10·log2(size) truncated to int. For example, size 1024
			// gives 100, size 2^20 gives 200, and size 1 gives log 0, so 100.
			FormuleTimeSize.setText("Math.max(100,(int)(10*(Math.log10(size)/Math.log10(2))))");
			FormuleTimeSize.setColumns(40);
			// Sends the default formula to the server at creation.
			FormuleTimeSize.postActionEvent();
		}
		return FormuleTimeSize;
	}
}
