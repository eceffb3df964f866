/*
 * Holds an 8 by 10 grid of color bytes, indexed by column first, with 0 meaning empty and row 0 at
 * the bottom. randomize or loadBoard must run first, because they allocate the arrays. After that,
 * computeShifts records how far each filled cell must move left and down to close gaps, and
 * dropCells applies those moves. checkFinished reports whether any two same-colored cells still
 * touch.
 */
package com.ixlator.colordrips;

import java.util.LinkedList;
import java.util.Random;

public class DripBoard {
	public byte[][] cells;
    private byte[][] shiftX;
    private byte[][] shiftY;
    public int width=0;
    public int height=0;
    private byte maxShiftX=0;
    private byte maxShiftY=0;
    private boolean finished=false;

	private Random random;
	private LinkedList pending;


	public DripBoard(int w, int h) {
	    width=w;
	    height=h;
		random = new Random();
		pending = new LinkedList();
	}

    private void allocateArrays() {
                int i,j;
                cells = new byte[8][];
                for(i = 0; i < 8; i++)
                   cells[i] = new byte[10];

                shiftX = new byte[8][];
                for(i = 0; i < 8; i++)
                {
                   shiftX[i] = new byte[10];
                   for(j = 0; j < 10; j++)
                   {
                      shiftX[i][j] = 0;
                   }
                }

                shiftY = new byte[8][];
                for(i = 0; i < 8; i++)
                {
                   shiftY[i] = new byte[10];
                   for(j = 0; j < 10; j++)
                   {
                      shiftY[i][j] = 0;
                   }
                }
    }

    private void clearPending() {
        pending.clear();
    }
	
	public byte getCell(int i, int j){
		return cells[i][j];
	}

	/**
	 * String encoding of the board.
	 */
	public String encodeBoard(byte[] orig) {
        int i,j;
		StringBuffer sb = new StringBuffer();

        for(i = 0; i < 8; i++)
        {
           for(j = 0; j < 10; j++)
           {
              // Each cell becomes one letter, 0 as 'a', 1 as 'b' and so on, in column-major order,
              // so the string holds 80 characters.
              sb.append((char)('a' + cells[i][j]));
           }
        }	      
		return sb.toString();
	}
	
	/*
	 * Number of colors is level+3
	 */
	public void randomize(int level){
        int i,j;
		int colors = (level + 3);
		finished=false;
		this.clearPending();
		allocateArrays();
        
        for(i = 0; i < 8; i++)
        {
           for(j = 0; j < 10; j++)
           {
              // nextInt(colors) yields 0 to colors-1. At level 2, for example, each cell gets a
              // color from 1 to 5 and no cell starts empty.
              cells[i][j] = (byte)(random.nextInt(colors) + 1);
           }
        }
	}

	public void loadBoard(String boardString) {
        int i, j, k;
		this.clearPending();
		allocateArrays();
		k=0;

        for(i = 0; i < 8; i++)
        {
           for(j = 0; j < 10; j++)
           {
              // Reverses encodeBoard, so 'c' becomes 2. The string must hold at least 80
              // characters, or charAt throws.
              cells[i][j] = (byte)(boardString.charAt(k++) - 'a');
           }
        }
    }
	
	public boolean isEmpty(){
        int i,j;
        
        for(i = 7; i >= 0; i--)
        {
           for(j = 9; j >= 0; j--)
           {
              if(cells[i][j] != 0)
                 return false;
           }
        }

        return true;
    }

    public byte getShiftX(int i, int j) {
    	return shiftX[i][j];
    }
    
    public int countFilled(){
      int i,j,n;
      n=0;
      
      for(i = 0; i < 8; i++)
      {
         for(j = 0; j < 10; j++)
         {
            if(cells[i][j] > 0)
            n++;
         }
      }

      return n;
    }

    public byte getShiftY(int i, int j) {
    	return shiftY[i][j];
    }

    public boolean checkFinished() {
        byte curr,next;
        int x,y;
        
        // Comparing each filled cell only with the cell above it and the cell to its right covers
        // every adjacent pair once. A single equal pair means a move remains, and the method
        // returns false without setting finished.
        for(y = 9; y >= 0; y--) {
        	for(x = 7; x >= 0; x--) {
        		curr = cells[x][y];
        		if(curr != 0) {
        			//note {x,y+1} is up
        			if(y + 1 < 10) {
        				next = cells[x][y+1];
        			        if(next != 0 && curr == next)
        			          return false;
        				}
        			//note {x+1,y} is right
        			if(x + 1 < 8) {
        				next = cells[x+1][y];
        			        if(next != 0 && curr == next)
        			           return false;
        				}
        			}
        		}
        	}		 

        finished = true;
        return true;
    }
    
  public void dropCells() {
              int x, y, nX, nY;
              
              for(x = 0; x < 8; x++)
              {
                 for(y = 0; y < 10; y++)
                 {
                    // Each target lies left of or below its source, and cells are visited left to
                    // right and bottom to top, so the target is already empty when the cell
                    // arrives. For example, in a column holding A, empty, B from the bottom, B has
                    // shiftY 1 and moves into row 1.
                    if(cells[x][y] != 0)
                    {
                           
                         if(shiftX[x][y] != 0 || shiftY[x][y] != 0)
                         {
                            nX = x - shiftX[x][y];
                            nY = y - shiftY[x][y];

                            cells[nX][nY] = cells[x][y];
                            cells[x][y] = 0;
                         }
                      }
                   }
              }
              
  }
    
  /**
   * Within each column, currMaxY counts the empty cells seen so far from the bottom and becomes
   * each filled cell's downward shift. currColumn counts the earlier columns that were wholly
   * empty and becomes the leftward shift.
   */
  public void computeShifts() {
     byte currColumn, currMaxY;
     byte i;
     byte j;

   this.maxShiftX = 0;
   this.maxShiftY = 0;
   
   currColumn = 0;
   for(i = 0; i < 8; i++)
   {
           currMaxY = 0;
           
           for(j = 0; 10 > j; j++) 



	{
                if(cells[i][j] == 0)
                {
                        currMaxY++;
                        shiftX[i][j] = 0;
                        shiftY[i][j] = 0;
                }
                else
                {
                        if(currMaxY > this.maxShiftY)
                        {
                                this.maxShiftY = currMaxY;
                        }
                        if(currColumn > this.maxShiftX)
                        {
                                this.maxShiftX = currColumn;
                        }
                        shiftX[i][j] = currColumn;
                        shiftY[i][j] = currMaxY;
                }
        }

        // A column with all ten cells empty adds one to the left shift of every later column. For
        // example, if columns 0 and 2 are empty, the cells in column 3 get shiftX 2.
        if(currMaxY >= 10)
        {
                currColumn++;
        }
   }
}
  
 public byte getMaxShiftX() {
  	return this.maxShiftX;
}
  
public byte getMaxShiftY() {
     return this.maxShiftY;
}
    
    public byte[][] copyCells(){
        byte[][] result;
        
        int i,j;
        result = new byte[8][];
        for(i = 0; i < 8; i++)
           result[i] = new byte[10];

        for(i = 0; i < 8; i++)
        for(j = 0; j < 10; j++)
           result[i][j] = cells[i][j];

        return result;
    }
}
