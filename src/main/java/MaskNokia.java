/*
 * MIDlet entry point: the constructor makes one FightCanvas tied to this MIDlet, and startApp
 * fetches the Display once, sets the lights to full and shows that canvas.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MaskNokia extends MIDlet {

    private Display display=null;
    private FightCanvas canvas=null;


    public void startApp() {
        if(display==null) display=Display.getDisplay(this);
        DeviceControl.setLights(0,100);      //set the lights of device to max
        showDisplayable(canvas);


    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }

    public MaskNokia() {
        canvas=new FightCanvas(this);

    }


    /**
     * Needs startApp to have run first, since display is only set there.
     */
    public void showDisplayable(Displayable newDisplay){

        display.setCurrent(newDisplay);

    }

}
