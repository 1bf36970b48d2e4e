/*
 * Draws single frames from a grid image split into equal cells, with the cell size taken as the
 * image size divided by the column and row counts. drawFrame clips to one cell at the target point
 * and shifts the whole image so the wanted cell lands inside that clip. It uses DirectUtils only
 * when a transform is set.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSheet  {

    private Image image;
    private int frameIndex;
    private int cellWidth;
    private int cellHeight;
    private int columns;
    private int rows;

    private int frameStep;
    private int frameCount;

    private int manipulation=Sprite.TRANS_NONE;

    private  long frameDelay=33;
    private long startTime;


    public SpriteSheet() {
    startTime=System.currentTimeMillis();

    }


    public SpriteSheet(String imagePath,int col,int rows) {

        try {

            image=Image.createImage(imagePath);

        } catch (IOException e) {
            System.out.println("Error No file " + e.getMessage()+imagePath);
        }
        this.columns=col;
        this.rows=rows;
        this.frameIndex=0;
        this.manipulation=Sprite.TRANS_NONE;
        this.frameDelay=33;
        this.frameStep=1;
        this.frameCount=columns*rows;


        this.cellWidth=image.getWidth()/columns;
        this.cellHeight=image.getHeight()/rows;
    }

    public void setManipulation(int manipulation)
    {
        this.manipulation=manipulation;
    }

    public void drawFrame(Graphics g,int cx,int cy,int frame)
    {
        // Frame numbers are 1-based and 0 draws nothing. Example: with 4 columns, frame 6 becomes
        // index 5, which is column 1 and row 1, so the image is drawn one cell left and one cell
        // up from (cx, cy).
        --frame;
        if(frame==-1)return;
        g.clipRect(cx,cy,cellWidth,cellHeight);   //bedraw at a limited range

        int dx=cx-(frame%columns)*cellWidth  ;  //coordinate to draw the image .all depend on the initial coord(cx,cy)
        int dy=cy-(frame/columns)*cellHeight  ;  //one image to the left, dx-=cellWidth

        if(manipulation!=Sprite.TRANS_NONE)
        {

            DirectUtils.getDirectGraphics(g).drawImage(image,dx,dy,0,manipulation);
        }
        else{

           g.drawImage(image,dx,dy,0);
        }

    }

}
