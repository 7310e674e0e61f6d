package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.NoSuchElementException;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

/* *****************************************************************************
 * This class is used by the BCI Engine to handle the linked list of ASM Instructions
 ***************************************************************************** */ 
class CodeIterator {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    /** This identifier will be used to identify environment */
    public static final String ID = "@(#)13 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/CodeIterator.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:26:54";
    
    /** This keyword will be used for version control */
    public static final String MAINT = "@(#) 179065,189922";
    
    /** Trace logger string name */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.CodeIterator";

    private static final ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger(TRACE_LOGGER);
	
    private InsnList instructions;

    /**
     * currentIndex is the index of the element the next call to next() will return.
     * lastIndexReturned is -1 when there is no current element, for example after remove,
     * setToIndex or positionTo.
     */
    private int currentIndex = 0;

    private int lastIndexReturned = -1;
    
    /**
     * The remembered positions form a stack of at most ten entries. Pushing an eleventh, or
     * restoring with none remembered, throws ArrayIndexOutOfBoundsException.
     */
    private static final int NUM_REMEMBERED_POSITIONS = 10;  
    private int[] rememberedPosition = new int[NUM_REMEMBERED_POSITIONS];
    private int currentRememberedPositionIndex = 0;
    
    /**
     * Creates a iterator over the instruction list of the specified method.
     */
    protected CodeIterator(MethodNode method) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "CodeIterator(MethodNode method)", method);
        }
        instructions = method.instructions;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "CodeIterator(MethodNode method)");
        }
    }
    
    /**
     * Remember the current position.
     */
    public void rememberPosition() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "rememberPosition()");
        }
        rememberedPosition[currentRememberedPositionIndex++] = currentIndex;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "rememberPosition()");
        }
    }
    
    /**
     * Restore the most recently remembered position.
     */
    public void restoreRememberedPosition() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "restoreRememberedPosition()");
        }
        // After a restore, the element just before the restored position counts as last returned.
        // So previous() goes back to that element, and insert() places new code before it. At
        // index 0 this gives -1, meaning there is no current element.
        currentIndex = rememberedPosition[--currentRememberedPositionIndex];
        lastIndexReturned = currentIndex - 1;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "restoreRememberedPosition()");
        }
    }

    /**
     * Inserts the specified element into the list, immediately before the
     * last element returned.
     * 
     * @param o element to be inserted.
     */
    public void insert(AbstractInsnNode o) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "insert(AbstractInsnNode o)", o);
        }

        if (hasPrevious()) {
            AbstractInsnNode lastReturnedInst = instructions.get(lastIndexReturned);
            instructions.insertBefore(lastReturnedInst, o);
            // Every remembered position at or after currentIndex is shifted by the insertion, so
            // it still points at the same instruction. Positions before the insertion point stay
            // the same.
            for (int i = 0; i < currentRememberedPositionIndex; i++) {
                if (currentIndex <= rememberedPosition[i]) {
                    rememberedPosition[i]++;
                }
            }
            // Both indexes move forward one place, so they still refer to the same nodes. For
            // example, with lastIndexReturned 3 and currentIndex 4, inserting before node 3 moves
            // it to index 4 and makes currentIndex 5.
            currentIndex++;
            lastIndexReturned++;

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "insert(AbstractInsnNode o)");
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Inserts the specified elements into the list, immediately before the
     * last element returned.
     * 
     * @param l list of elements to be inserted.
     */
    public void insertAll(InsnList l) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "insertAll(List l)", l);
        }
        if (hasPrevious()) {
            AbstractInsnNode lastReturnedInst = instructions.get(lastIndexReturned);
            // The size is read before the call, because inserting the list into this one moves its
            // nodes and leaves l empty.
            int sizeOfInsertedList = l.size();     
            instructions.insertBefore(lastReturnedInst, l);
            for (int i = 0; i < currentRememberedPositionIndex; i++) {
                if (currentIndex <= rememberedPosition[i]) {
                    rememberedPosition[i] = rememberedPosition[i] + sizeOfInsertedList;
                }
            }
            currentIndex = currentIndex + sizeOfInsertedList;
            lastIndexReturned = lastIndexReturned + sizeOfInsertedList;
          
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "insertAll(List l)");
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Inserts the specified element into the list, immediately AFTER the
     * last element returned.
     * 
     * @param o element to be inserted.
     */
    public void add(AbstractInsnNode o) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "add(AbstractInsnNode o)", o);
        }

        if (hasPrevious()) {
            AbstractInsnNode lastReturnedInst = instructions.get(lastIndexReturned);
            instructions.insert(lastReturnedInst, o);
            for (int i = 0; i < currentRememberedPositionIndex; i++) {
                if (lastIndexReturned < rememberedPosition[i]) {
                    rememberedPosition[i]++;
                }
            }
            // lastIndexReturned stays unchanged because the new node goes after it. Incrementing
            // currentIndex means next() skips the added node instead of returning it.
            if (currentIndex > lastIndexReturned) {
                currentIndex++;
            }

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "add(AbstractInsnNode o)");
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Inserts the specified elements into the list, immediately AFTER the
     * last element returned.
     * 
     * @param l list of elements to be inserted.
     */
    public void addAll(InsnList l) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "addAll(List l)", l);
        }
        if (hasPrevious()) {
            AbstractInsnNode lastReturnedInst = instructions.get(lastIndexReturned);
            int sizeOfInsertedList = l.size();     
            instructions.insert(lastReturnedInst, l);
            for (int i = 0; i < currentRememberedPositionIndex; i++) {
                if (lastIndexReturned < rememberedPosition[i]) {
                    rememberedPosition[i] = rememberedPosition[i] + sizeOfInsertedList;
                }
            }
            // The added nodes are skipped the same way. For example, after adding 3 nodes after
            // index 2, next() returns the node that had been at index 3, now at index 6.
            if (currentIndex > lastIndexReturned) {
                currentIndex = currentIndex + sizeOfInsertedList;
            }
          
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "addAll(List l)");
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns true if this list iterator has more elements when traversing the list in the forward direction.
     * 
     * @return true if the list iterator has more elements when traversing the list in the forward direction.
     */
    public boolean hasNext() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "hasNext()");
        }
        boolean bReturn = currentIndex < instructions.size();
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "hasNext()", bReturn);
        }
        return bReturn;
    }

    /**
     * Returns true if there is a last returned element.
     * 
     * @return true if an element has been returned and not removed since the last repositioning.
     */
    public boolean hasPrevious() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "hasPrevious()");
        }
        boolean bReturn = lastIndexReturned >= 0;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "hasPrevious()", bReturn);
        }
        return bReturn;
    }

    /**
     * Returns the next element in the list.
     * 
     * @return an AbstractInsnNode.
     */
    public AbstractInsnNode next() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "next()");
        }
        if (hasNext()) {
            lastIndexReturned = currentIndex++;
            AbstractInsnNode returnObject = instructions.get(lastIndexReturned);
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "next()", returnObject);
            }
            return returnObject;
        }
        else {
            throw new NoSuchElementException();
        }
    }
    
    /**
     * Returns the last element returned, or null if there is none.
     * 
     * @return an AbstractInsnNode.
     */
    public AbstractInsnNode lastReturned() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "lastReturned()");
        }
        AbstractInsnNode returnObject = null;
        if (lastIndexReturned >= 0) {
            returnObject = instructions.get(lastIndexReturned);    
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "lastReturned()", returnObject);
        }
        return returnObject;
    }

    /**
     * Returns the index of the element that would 
     * be returned by a subsequent call to next.
     * 
     * @return an integer index.
     */
    public int nextIndex() {
        return currentIndex;
    }

    /**
     * Returns the last element returned and positions the iterator back onto it.
     * 
     * @return an AbstractInsnNode.
     */
    public AbstractInsnNode previous() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "lastReturned()");
        }
        if (hasPrevious()) {
            AbstractInsnNode returnObject = instructions.get(lastIndexReturned);
            currentIndex = lastIndexReturned;
            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "lastReturned()", returnObject);
            }
            return returnObject;
        }
        else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Returns the index of the last element returned.
     * 
     * @return an integer index.
     */
    public int previousIndex() {
        return lastIndexReturned;
    }

    /**
     * Removes the last element returned via next() or previous().
     */
    public void remove() {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "remove()");
        }
        if (hasPrevious()) {
            AbstractInsnNode instToRemove = instructions.get(lastIndexReturned);
            if (instToRemove != null) {
                instructions.remove(instToRemove);
                // This is true after next(), but not after previous(), because previous() sets
                // currentIndex equal to lastIndexReturned and the next element then moves into
                // that place.
                if (currentIndex > lastIndexReturned) {
                    currentIndex--;
                }
                for (int i = 0; i < currentRememberedPositionIndex; i++) {
                    if (lastIndexReturned < rememberedPosition[i]) {
                        rememberedPosition[i]--;
                    }
                }
                // After a remove, there is no current element until the next call to next() or
                // previous(). Until then, insert, add, remove and set throw IllegalStateException.
                lastIndexReturned = -1;
            }

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "remove()");
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Replaces the last element returned by next or previous with the specified element.
     * 
     * @param o the element with which to replace the last element returned by next or previous.
     */
    public void set(AbstractInsnNode o) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "set(AbstractInsnNode o)", o);
        }
        if (hasPrevious()) {
            AbstractInsnNode instToReplace = instructions.get(lastIndexReturned);
            if (instToReplace != null) {
                // Both indexes stay valid because one node replaces one node.
                instructions.set(instToReplace, o);
            }

            if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                traceLogger.exit(LogLevel.DEBUG_MAX, this,
                        "set(AbstractInsnNode o)");
            }
        } else {
            throw new IllegalStateException();
        }
        
    }
    
    /**
     * Sets the index of the next element that would 
     * be returned by a subsequent call to next.
     * No elements are skipped over.
     */
    public void setToIndex(int i) {
        // The index is not checked against the list size. An index out of range makes hasNext()
        // false or makes next() fail.
        currentIndex = i;
        lastIndexReturned = -1;
    }

    /**
     * Position the iterator to the specified element in the list.
     * @throws IllegalStateException when the element is not in the list
     * @return The element position.
     */
    public int positionTo(AbstractInsnNode bi) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,
                    "positionTo(AbstractInsnNode bi)", bi);
        }
        // After a successful positionTo, next() returns bi itself.
        currentIndex = 0;
        for (currentIndex = 0; currentIndex < instructions.size();
                currentIndex++) {
            // The match uses reference identity, not equals, so the given node must be an instance
            // in this list.
            if (bi == instructions.get(currentIndex)) {
                lastIndexReturned = -1;
                break;
            }
        }
        // If the loop runs to the end without a match, currentIndex equals the list size, and this
        // check then throws.
        if (currentIndex >= instructions.size()) {
            throw new IllegalStateException();
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,
                    "positionTo(AbstractInsnNode bi)", currentIndex);
        }
        return currentIndex;
    }
}
