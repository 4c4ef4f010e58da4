/*
 * Splits text into tokens where square-bracket blocks, parenthesis blocks and double-quoted
 * strings each stay whole, and the remaining text is split on whitespace. The constructor does all
 * the work. It cuts the input at each bracket, parenthesis and quote character, then walks those
 * pieces. Each opening mark goes to a block parser, which gathers pieces up to the matching close
 * and returns the index where it stopped. The finished list is consumed from the front by
 * nextToken or nextElement.
 */
package com.renritor.randomizer.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class QuotesAwareStringTokenizer {
    protected String string;
    protected ArrayList tokens;
    /**
     * Set once at the end of construction, so countTokens keeps returning it after tokens are
     * taken.
     */
    protected int tokenCount = 0;
    protected int currentToken;



    public QuotesAwareStringTokenizer(String input) throws Exception {
        this.currentToken=0;
        this.string=input;
        this.tokens = new ArrayList();
        ArrayList tempTokens=new ArrayList();
        // Delimiters come back as pieces of their own, so each mark can be recognised and blocks
        // keep their spacing; for "a [b] e" the pieces are "a ", "[", "b", "]" and " e".
        StringTokenizer st=new StringTokenizer(input,"\"[]()",true);
        String tempToken=null;
        while (st.hasMoreTokens()){
            tempToken=st.nextToken();
            tempTokens.add(tempToken);
        }
        for (int i=0;i<tempTokens.size();i++){
            tempToken=(String)tempTokens.get(i);
            tempToken=tempToken.trim();
            if (tempToken.equals("[")){
                // The loop resumes after the returned closing index, so "a [b [c] d] e" yields a,
                // [b [c] d] and e.
                i=this.parseInsideBlock(this.tokens,"[","]",tempTokens,i);
            }else if (tempToken.equals("(")){
                i=this.parseInsideBlock(this.tokens,"(",")",tempTokens,i);
            }else if (tempToken.equals("\"")){
                i=this.parseInsideBlock(this.tokens,"\"",tempTokens,i);
            }else{
                this.breakIntoToken(tempToken);
            }

        }
        this.tokenCount=this.tokens.size();
    }

    // Splits on whitespace; a word ending in a comma is joined with the following word, and kept
    // as it is when it ends the text.
    private void breakIntoToken(String token){
        String delim=" \t\n\r\f";
        if (token.length()<=0) return;
        StringBuffer buffer=new StringBuffer();
        StringTokenizer st=new StringTokenizer(token,delim);
        boolean finish=false;
        while (st.hasMoreTokens()){
            String tempToken=st.nextToken();
            buffer.append(tempToken);
            // The comma is kept and no space is inserted, so "x, y z" gives x,y and z.
            if (!tempToken.endsWith(",")){
                this.tokens.add(buffer.toString().trim());
                buffer.delete(0,buffer.length());

            }
        }
        if (buffer.length()>0) this.tokens.add(buffer.toString().trim());
    }
    /**
     * Counts every token found, including ones already taken.
     */
    public int countTokens() {
        return this.tokenCount;
    }

    public boolean hasMoreElements() {
        return (this.tokens.size()>0);

    }
     public boolean hasMoreTokens() {
        return this.hasMoreElements();

    }
    public Object nextElement() {
         Object t= this.tokens.get(0);
        this.tokens.remove(0);
        return t;

    }


    /**
     * Takes from the front of the list; on an empty list ArrayList.get throws
     * IndexOutOfBoundsException, so check hasMoreTokens first.
     */
    public String nextToken() {
        String t= (String)this.tokens.get(0);
        this.tokens.remove(0);

        return t;
    }
    /**
     * Only marks of the same kind count toward nesting, so quotes or other brackets inside are
     * copied as plain text. If the input ends before the depth returns to zero, the partial block
     * is added and an exception is thrown.
     */
    private static int parseInsideBlock(ArrayList tokens,String startBlock,String endBlock,ArrayList tempTokens,int index) throws Exception{
        StringBuffer buffer=new StringBuffer();
        int blockcount=0;
        for (;index<tempTokens.size();index++){
            String currentToken=(String)tempTokens.get(index);
            if(currentToken.equals(endBlock)){
                blockcount--;
                buffer.append(currentToken);
                if (blockcount==0) {
                    tokens.add(buffer.toString());
                    return index;
                }
            }else if (currentToken.equals(startBlock)) {
                blockcount++;
                buffer.append(tempTokens.get(index));
            }else{
               buffer.append(currentToken);
            }
        }
        tokens.add(buffer.toString());
        if (blockcount!=0)
        throw new Exception("Failed to parse string");
        return index;
    }

    /**
     * Copies the opening marker, then everything up to the next single marker. Reaching the end
     * without one adds what was gathered and returns the size, which ends the caller's loop.
     */
    private static int parseInsideBlock(ArrayList tokens,String blockMarker,ArrayList tempTokens,int index){
        StringBuffer buffer=new StringBuffer();
        buffer.append(tempTokens.get(index));
        index++;
        for (;index<tempTokens.size();index++){
            String currentToken=(String)tempTokens.get(index);
            if(currentToken.equals(blockMarker)){
               // A marker that is the last piece always closes the block.
               if(index+1>=tempTokens.size()){
                    buffer.append(currentToken);
                    tokens.add(buffer.toString());
                    return index;                    
               }
               String nextToken=(String)tempTokens.get(index+1);
               // A doubled marker is kept as part of the block instead of closing it.
               if (nextToken.equals(blockMarker)){
                   buffer.append(currentToken);
                   buffer.append(nextToken);
                   index++;                     
                }else{
                    buffer.append(currentToken);
                    tokens.add(buffer.toString());
                    return index;
                }

            }else{
               buffer.append(currentToken);
            }
        }
        tokens.add(buffer.toString());
        return index;
    }



}
