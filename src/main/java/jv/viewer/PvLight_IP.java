package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;

/**
 * Info panel that edits the lights of a display: the lighting model, the selected light's type,
 * state, color, interest, position and scalar parameters, and the adding, duplicating, deleting
 * and resetting of lights.
 */
public class PvLight_IP extends PsPanel implements ActionListener, ItemListener {
//  internal variables.
/**
 * Current light to edit, may be null.
 */
protected PvLight				m_light;

/**
 * Current display of selected light, may be null.
 */
protected PvDisplay  			m_display;

/**
 * Field for name of selected light.
 */
protected TextField				m_tName;

/**
 * Apply light model.
 */
protected Checkbox 				m_cLightModel;

/** 
 * Choice window for lights to select and edit.
 */
protected List					m_listSelect;

/**
 * Button to add default lights.
 */
protected Button				m_bAddDefault;	

/**
 * Button to add lights used by Mathematica.
 */
protected Button				m_bAddMathem;	

/**
 * Button to add an extra light source to the current display.
 */
protected Button				m_bAdd;	

/** 
 * Button to duplicate selected light.
 */
protected Button				m_bDuplicate;

/** 
 * Button to delete selected light.
 */
protected Button				m_bDelete;

/** 
 * Checkbox to switch off or on the  selected light source.
 */
protected Checkbox				m_cSwitchedOn;

/** 
 * Checkbox to switch off or on visuality of the selected light source.
 */
protected Checkbox				m_cVisible;

/**
 * Editor for color of light.
 */
protected PdColor	 			m_color;

/** 
 * Info panel for color to display.
 */
protected PsPanel         		m_pColor;

/**
 * Check Box Group for Light Types to select selected type of light source.
 */
protected CheckboxGroup 		m_gType;

/** 
 * Radio button to switch selected light source to an ambient light.
 */
protected Checkbox	 			m_rAmbient;

/** 
 * Radio button to switch selected light source to a directional light.
 */
protected Checkbox	 			m_rDirection;

/** 
 * Radio button to switch selected light source to an point light.
 */
protected Checkbox	 			m_rPoint;

/** 
 * Radio button to switch selected light source to an spot light.
 */
protected Checkbox	 			m_rSpot;

/** 
 * Radio button to switch selected light source to an shadow light (not selectable).
 */
protected Checkbox 	  			m_rShadow;

/**
 * Subtitle panel for special parameters of light.
 */
protected PsPanel         		m_pOrient;

/**
 * Use interest vector to define orientation.
 */
protected Checkbox				m_cOrient;

/**
 * Interest of light source.
 */
protected PdVector 				m_interest;

/**
 * Info Panel for interest of light source.
 */
protected PdVector_IP 			m_pInterest;

/**
 * Position of light source.
 */
protected PdVector 				m_position;

/**
 * Info Panel for position of light source.
 */
protected PdVector_IP 			m_pPosition;

/**
 * Editors for scalar light parameters. Their bounds and defaults are set in setParent.
 */
protected PuDouble        		m_intensity;
protected PuDouble        		m_angle;    
protected PuDouble        		m_corona;
protected PuDouble        		m_falloff; 
protected PuDouble        		m_exponent;

/**
 * Button to reset all parameters of selected light.
 */
protected Button 				m_bReset;

/**
 * Button to reset parameters of all light sources.
 */
protected Button 				m_bResetAll;

/**
 * Stores the display and, when it is not null, puts the display name in the title.
 */
protected void setDisplay(PvDisplay display){
	m_display=display;
	if(m_display != null){
		setTitle(PsConfig.getMessage(24310)+" "+m_display.getName());
	}
}

public PvLight_IP() {super();
	// init() runs here only for this exact class, so a subclass builds its own widgets and calls
	// init() itself rather than running it twice.
	if (getClass() == PvLight_IP.classForName("jv.viewer.PvLight_IP"))	{init();}
}

/**
 * Applies checkbox, radio button and list changes to the display or the current light. Without a
 * display it only warns.
 */
public void itemStateChanged(ItemEvent ie){
	// Pick event source component and get information from it.
	if (m_display == null){
		PsDebug.warning("missing display in light panel");
		return;
	}
	Object source = ie.getSource();
	// The lighting-model checkbox is handled before the null-light check, so switching it on with
	// no light selected still works and creates default lights.
	if (source == m_cLightModel){
		if (m_cLightModel.getState()){
			m_display.setLightingModel(1);
			if (m_light == null) m_display.createDefaultLights();
		} else {
			m_display.setLightingModel(0);
		}
		m_display.update(m_light);
		return;
	} else if (m_light == null) return;		// Catch inconsistent info.

    // Update light source according to user input.
	if (source == m_rAmbient){
		m_light.setLightType(0);
		m_light.update(m_light);
		return;
	} else if (source == m_rDirection){
		m_light.setLightType(1);
		m_light.update(m_light);
		return;
	} else if (source == m_rPoint){
		m_light.setLightType(2);
		m_light.update(m_light);
		return;
	} else if (source == m_rSpot){
		m_light.setLightType(3);
		m_light.update(m_light);
		return;
	} else if (source == m_rShadow){
		m_light.setLightType(4);
		m_light.update(m_light);
		return;
	} else if (source == m_cSwitchedOn){
		m_light.setSwitchedOn(m_cSwitchedOn.getState());
		m_light.update(m_light);
		return;
	} else if (source == m_cVisible){
		m_light.setVisible(m_cVisible.getState());
		m_light.update(m_light);
		return;
	} else if (source == m_listSelect) {
		// Lights are matched by name, so among lights with equal names the first in display order
		// is selected.
		String select= m_listSelect.getSelectedItem();
		PvLightIf[] lights = m_display.getLights();
		for (int i = 0; i < lights.length; i++){
			if(select.equals(lights[i].getName())){
				m_display.selectLight(lights[i]);
				m_display.update(m_display);
				return;
			}
		}
		return;
	}
}

/**
 * Attaches the panel to a light, or detaches it when pui is null. A non-null pui must be a
 * PvLight.
 */
public void setParent(PsUpdateIf pui)	{
	// Check whether the panel is detached from its light.
	if (pui == null){
		// Delete references to light and list entries.
		m_light = null;
		// Detaching clears the light and the list but keeps m_display.
		m_listSelect.removeAll();
		super.setParent(null);
		return;
	}
	// Enter new info.
	super.setParent(pui);
	m_light=(PvLight)pui;
	m_display=(PvDisplay)m_light.getDisplay();
	if(m_display != null){
		setTitle(PsConfig.getMessage(24310)+" "+m_display.getName());
	}
	m_tName.setText(pui.getName());
	
	// Each parameter gets its bounds and its default from the light before init(), here intensity
	// from 0 to 1.
	m_intensity.setDefBounds(0.0, 1.0, 0.01, 0.1);	
	m_intensity.setDefValue(m_light.m_defIntensity);	
	m_intensity.init();
	m_angle.setDefBounds(0.0, 90.0, 1.0, 10.0);	
	m_angle.setDefValue(m_light.m_defAngle);	
	m_angle.init();
	m_corona.setDefBounds(0.0, 90.0, 1.0, 5.0);	
	m_corona.setDefValue(m_light.m_defCorona);	
	m_corona.init();
	m_falloff.setDefBounds(0.0, 100.0, 1.0, 10.0);	
	m_falloff.setDefValue(m_light.m_defFalloff);	
	m_falloff.init();
	m_exponent.setDefBounds(0.0, 50.0, 1.0, 10.0);	
	m_exponent.setDefValue(m_light.m_defExponent);	
	m_exponent.init();
}

/**
 * Update method, called if one of the observed objects changes.
 * Updates values in info panel or transfers them to the light.
 * @param  event  object which has changed.
 */
public boolean update(Object event){
	// Check whether light exists.
	if (m_light == null || event == null) return true;

	if (event == m_light){
		// Check for same light models.
		boolean isOn = (m_display.getLightingModel() == 1);
		PsPanel.setState(m_cLightModel, isOn);

		// Check for same lights in displays and choice window.
		boolean sameLights = true;
		int numListLights = m_listSelect.getItemCount();
		int numLights 	  = m_display.getNumLights();
		PvLightIf[] lights = m_display.getLights();
		// The list is rebuilt only when its count or any name at the same index differs from the
		// display's lights. Otherwise the entries are left as they are.
		if (numListLights == numLights){
			for (int i = 0; i < numLights; i++){
				String select = m_listSelect.getItem(i);
				if (select == null || !select.equals(lights[i].getName())){
					sameLights=false;
					break;
				}
			}
		} else{
			sameLights=false;
		}
		if (!sameLights){
			// Reenter names of all current lights into the List.
			if (numListLights > 0) m_listSelect.removeAll();
			for (int i = 0; i < numLights; i++){
				m_listSelect.add(lights[i].getName());
			}
		}
		// Highlights the display's current light, which need not be the light edited here.
		for (int i = 0; i < numLights; i++){
			if (lights[i] == m_display.m_currentLight){
				m_listSelect.select(i);
			}
		}

		// Enter all parameters for this light.
		PsPanel.setText(m_tName, m_light.getName());
		PsPanel.setState(m_cSwitchedOn, m_light.isSwitchedOn());
		PsPanel.setState(m_cVisible, m_light.isVisible());
		// Type codes 0 to 4 match the radio buttons in itemStateChanged. The exponent is editable
		// only for point (2) and spot (3) lights.
		switch (m_light.getLightType()){
		case 0:		// ambient light
			m_gType.setSelectedCheckbox(m_rAmbient);
			m_exponent.setEnabled(false);
			break;
		case 1:		// directional light
			m_gType.setSelectedCheckbox(m_rDirection);
			m_exponent.setEnabled(false);
			break;
		case 2:		// point light
			m_gType.setSelectedCheckbox(m_rPoint);
			m_exponent.setEnabled(true);
			break;
		case 3:		// spot light
			m_gType.setSelectedCheckbox(m_rSpot);
			m_exponent.setEnabled(true);
			break;
		case 4:		// shadow light
			m_gType.setSelectedCheckbox(m_rShadow);
			m_exponent.setEnabled(false);
			break;
		default:
			PsDebug.warning("unknown type of light, type = "+m_light.getLightType());
		}

		m_color.setColor(m_light.getColor());
		// Values are copied into the panel's own vectors, so edits in the vector panels reach the
		// light only through the setters below.
		m_interest.copy(m_light.getInterest());
		m_pInterest.update(m_interest);
		m_position.copy(m_light.getPosition());
		m_pPosition.update(m_position);
		m_intensity.setValue(m_light.getIntensity());
		m_angle.setValue(m_light.getAngle());
		m_corona.setValue(m_light.getCorona());
		m_falloff.setValue(m_light.getFalloff());
		m_exponent.setValue(m_light.getExponent());
		return true;

	} else if (event == this){
		m_light.setColor(m_color.getColor());
		m_light.setInterest(m_pInterest.getVector());
		m_light.setPosition(m_pPosition.getVector());
		m_light.setIntensity(m_intensity.getValue());
		m_light.setAngle(m_angle.getValue());
		m_light.setCorona(m_corona.getValue());
		m_light.setFalloff(m_falloff.getValue());
		m_light.setExponent(m_exponent.getValue());
		return m_light.update(null);

	} else if (event == m_color){
		m_light.setColor(m_color.getColor());
		return m_light.update(null);
		
	} else if (event == m_pInterest){
		m_light.setInterest(m_pInterest.getVector());
		return m_light.update(null);
		
	} else if (event == m_pPosition){
		m_light.setPosition(m_pPosition.getVector());
		return m_light.update(null);
		
	} else if (event == m_intensity){
		m_light.setIntensity(m_intensity.getValue());
		return m_light.update(null);
		
	} else if (event == m_angle){
		m_light.setAngle(m_angle.getValue());
		return m_light.update(null);
		
	} else if (event == m_corona){
		m_light.setCorona(m_corona.getValue());
		return m_light.update(null);
		
	} else if (event == m_falloff){
		m_light.setFalloff(m_falloff.getValue());
		return m_light.update(null);
		
	} else if (event == m_exponent){
		m_light.setExponent(m_exponent.getValue());
		return m_light.update(null);
		
	} 
	
	// Events not handled here go to the superclass.
	return super.update(event);

}
	/** Performs the action of the pressed button or edited name field.
	 */
	public void actionPerformed(ActionEvent ae){
		// Pick event source component and get information from it.
		Object source = ae.getSource();
		
		// Update display list settings.
		if		(source == m_bAddDefault){					// Add default lights.
			// The lighting model is switched on after the old lights are removed, since removing
			// the last light switches it off.
			m_display.createDefaultLights();
			m_display.setLightingModel(1);
			m_display.update(m_display);
		} else if(source == m_bAddMathem){
			m_display.createMathematicaLights();	// Add Mathematica light setup.
			m_display.setLightingModel(1);
			m_display.update(m_display);
		} else if(source == m_bAdd){
			// New lights are created as type 2, the point light.
			PvLight light = new PvLight(m_display,2);
			m_display.setLightingModel(1);	// Add new light.
			m_display.addLight(light);
			m_display.selectLight(light);
			m_display.update(m_display);
		}
		
		// check whether a current light exists.
		if (m_light == null) return;
		
		// reset current light.
		if (source == m_bReset){
			m_light.init();
			m_light.update(m_light);
			return;

		// duplicate current light.
		} else if (source == m_bDuplicate){
			PvLight light = (PvLight)m_light.clone();
			// The copy's name is the original name with a prefix from message 15025, which keeps
			// the list entries apart.
			light.setName(PsConfig.getMessage(15025)+" "+m_light.getName());
			m_display.addLight(light);
			m_display.selectLight(light);
			m_display.update(m_display);
			return;

		// delete current light.
		} else if (source == m_bDelete){
			// After removal the panel learns the new state through the display update.
			m_display.removeLight(m_light);
			m_display.update(m_display);
			return;
		
		// reset all lights
		} else if (source == m_bResetAll){
			// The cast needs the display to return an array whose runtime type is PvLight[], not
			// just PvLightIf[].
			PvLight light[] = (PvLight[])m_display.getLights();
			if (light == null || light.length == 0) return;	// no light.
			for (int i = 0; i < light.length; i++){
				light[i].init();
			}
			// Inform panel of new light settings.
			m_light.update(m_light);
			return;
			
		// Name changed.
		} else if (source == m_tName){
			// The name is applied only when the field fires an action event.
			m_light.setName(m_tName.getText());
			m_light.update(m_light);
		}
	}

/**
 * Turns a missing class into a NoClassDefFoundError, so callers need no checked-exception
 * handling.
 */
private static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Builds all widgets. The parameter editors get no bounds here and must wait for setParent.
 */
public void init() {
super.init();

	String help = PsConfig.getMessage(24296);
	PsPanel infoPanel = new PsPanel();
	infoPanel.add(new PsMultiLineLabel(help));
	add(infoPanel);
	
	setBorderType(3);
	Panel titlePanel = new Panel(new GridLayout(1, 2)); {
		// setTitle comes before getTitle so the title component holds the text before it moves
		// into titlePanel.
		setTitle(PsConfig.getMessage(24242));
		Component label = getTitle();
		label.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		titlePanel.add(label);
		m_cLightModel = new Checkbox(PsConfig.getMessage(24348));
		m_cLightModel.addItemListener(this);
		titlePanel.add(m_cLightModel);
	} add(titlePanel);
	
	Panel namePanel = new Panel(new GridLayout(1, 1)); {
		namePanel.add(new Label(PsConfig.getMessage(24349)));
		m_tName	= new TextField("",7);
		m_tName.addActionListener(this);
		namePanel.add(m_tName);
	} add(namePanel);
	
	PsPanel lightPanel = new PsPanel();
	add(lightPanel);
	PsPanel statePanel = new PsPanel(new GridLayout(1, 2)); {
		lightPanel.add(statePanel);
		statePanel.addSubTitle(PsConfig.getMessage(24298));
		
		Panel isPanel = new Panel(new GridLayout(1, 2)); {
			m_cSwitchedOn = new Checkbox(PsConfig.getMessage(24299));
			m_cSwitchedOn.addItemListener(this);
			isPanel.add(m_cSwitchedOn);
			
			m_cVisible = new Checkbox(PsConfig.getMessage(24300));
			m_cVisible.addItemListener(this);
			isPanel.add(m_cVisible);
		} statePanel.add(isPanel);
	}
	
	Panel typePanel = new Panel(new GridLayout(2, 2)); {
		lightPanel.add(typePanel);
		m_gType = new CheckboxGroup();
		m_rAmbient	= new Checkbox(PsConfig.getMessage(24232), m_gType, false);
		m_rAmbient.addItemListener(this);
		typePanel.add(m_rAmbient);
		 
		m_rDirection = new Checkbox(PsConfig.getMessage(24301), m_gType, false);
		m_rDirection.addItemListener(this);
		typePanel.add(m_rDirection);
		
		// Point light starts as the selected type, matching the type of lights made by the add
		// button.
		m_rPoint = new Checkbox(PsConfig.getMessage(24302), m_gType, true);
		m_rPoint.addItemListener(this);
		typePanel.add(m_rPoint);
		
		m_rSpot = new Checkbox(PsConfig.getMessage(24303), m_gType, false);
		m_rSpot.addItemListener(this);
		typePanel.add(m_rSpot);
		m_rShadow = new Checkbox(PsConfig.getMessage(24304),  m_gType, false);
		m_rShadow.addItemListener(this);
		// Shadow type can be set only by code. The button just shows the state.
		m_rShadow.setEnabled(false);		// for display only.
		typePanel.add(m_rShadow);
	}
	
	addLine(1);
	
// color of light.
	PsPanel colorPanel = new PsPanel(); {
		colorPanel.addTitle(PsConfig.getMessage(24305));
		add(colorPanel);
		
		m_color = new PdColor(PsConfig.getMessage(24290), this);
		m_pColor =  m_color.getInfoPanel();
		colorPanel.add(m_pColor);
	}
	
	addLine(1);
	
	m_pOrient = new PsPanel(); {
		m_pOrient.addTitle(PsConfig.getMessage(24225));
		add(m_pOrient);
		
		m_pInterest = new PdVector_IP(); {
			m_pInterest.setTitle(PsConfig.getMessage(24227));
			// With this panel as parent, edits of the vector arrive in update() as event
			// m_pInterest.
			m_pInterest.setParent(this);
			m_interest = new PdVector(3);
			m_pInterest.setVector(m_interest);
			m_pOrient.add(m_pInterest);
		}
		
		m_pPosition = new PdVector_IP(); {
			m_pPosition.setTitle(PsConfig.getMessage(24225));
			m_pPosition.setParent(this);
			m_position = new PdVector(3);
			m_pPosition.setVector(m_position);
			m_pOrient.add(m_pPosition);
		}
	
		PsPanel paramPanel = m_pOrient;
		// Each PuDouble is given this panel as its parent, so its changes arrive in update() as
		// that PuDouble.
		m_intensity = new PuDouble(PsConfig.getMessage(24291), this);
		paramPanel.add( m_intensity.getInfoPanel());
		m_angle = new PuDouble(PsConfig.getMessage(24292), this);
		paramPanel.add( m_angle.getInfoPanel());
		m_corona = new PuDouble(PsConfig.getMessage(24293), this);
		paramPanel.add( m_corona.getInfoPanel());
		m_falloff = new PuDouble(PsConfig.getMessage(24294), this);
		paramPanel.add( m_falloff.getInfoPanel());
		m_exponent = new PuDouble(PsConfig.getMessage(24295), this);
		paramPanel.add( m_exponent.getInfoPanel()); 
	}
	
	PsPanel listPanel = new PsPanel(); {
		listPanel.setInsetSize(0);
		add(listPanel);
		Panel listPan = new Panel(new GridLayout(1, 1)); {
			Panel fullPan = new Panel(new BorderLayout()); {
				Label  label = new Label(PsConfig.getMessage(24306));
				fullPan.add(label, BorderLayout.NORTH);
				// list of lights.
				m_listSelect = new List(3, false);	
				m_listSelect.addItemListener(this);
				fullPan.add(m_listSelect, BorderLayout.CENTER);
			}; listPan.add(fullPan);
		}; listPanel.add(listPan);
	}
	
	Panel addPanel = new Panel(new FlowLayout(FlowLayout.CENTER)); {
		add(addPanel);
		m_bAddDefault  = new Button(PsConfig.getMessage(24307));
		m_bAddDefault.addActionListener(this);
		addPanel.add(m_bAddDefault);
		
		m_bAddMathem   = new Button(PsConfig.getMessage(24308));
		m_bAddMathem.addActionListener(this);
		addPanel.add(m_bAddMathem);
	}
	
	Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER)); {
		add(buttonPanel);
		m_bAdd= new Button(PsConfig.getMessage(24309));
		m_bAdd.addActionListener(this);
		buttonPanel.add(m_bAdd);

		m_bDuplicate  = new Button(PsConfig.getMessage(24070));
		m_bDuplicate.addActionListener(this);
		buttonPanel.add(m_bDuplicate);
		
		m_bDelete  = new Button(PsConfig.getMessage(24071));
		m_bDelete.addActionListener(this);
		buttonPanel.add(m_bDelete);

		m_bReset     = new Button(PsConfig.getMessage(24104));
		m_bReset.addActionListener(this);
		buttonPanel.add(m_bReset);

		m_bResetAll = new Button(PsConfig.getMessage(24237));
		m_bResetAll.addActionListener(this);
		buttonPanel.add(m_bResetAll);
	}
	
}
}
