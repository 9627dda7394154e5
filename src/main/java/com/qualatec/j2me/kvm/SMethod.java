/*
 * Interprets one method of a stack-based bytecode whose opcode numbers and mnemonics follow the
 * Java class-file instruction set. The stream constructor reads the method's frame sizes, argument
 * and return slot counts, code bytes, catch ranges and override table. `call` then runs the code
 * against a fresh locals array and operand stack. Both are `SValues` whose slots hold an int and
 * an object side by side, with a long spread over two int slots, low word first. Operands index
 * shared tables in `SPackage` (pool, static fields, methods, classes, native argument lengths and
 * overrides), and indices of 10000 and up mark two-slot fields or natives run through
 * `ApiInvoker`. Invocations recurse into the target's `call`, and a thrown `Throwable` either
 * resumes at a matching handler or propagates to the calling frame's own catch search.
 */
package com.qualatec.j2me.kvm;

import com.qualatec.j2me.log.KLogger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Holds one method's decoded header and code, plus the interpreter that runs it; instances are
 * looked up by index in `SPackage.methods` for calls and overrides.
 */
final
class SMethod implements Instructions
{



    SMethod(){
        
    }

    /**
     * Reads a method that belongs to no class and has id -1, so the class comparison in virtual
     * dispatch never finds it as the declared method's class.
     */
    SMethod(DataInputStream dis)throws Exception{
        this(-1,null,dis);
    }

    /**
     * The stream order is fixed: locals size, stack size, argument slots, return slots, then a
     * four-byte code length and the code, then a one-byte catch count with four shorts each, then
     * a one-byte override count with two shorts each.
     */
    SMethod(int id,SClass sclass,DataInputStream dis)throws Exception{
        this.sclass = sclass;
        this.id = id;
        this.u2LocalSize = dis.readShort();
        this.u2StackSize = dis.readShort();
        this.u1ArgsLen = dis.readByte();
        this.u1ReturnLen = dis.readByte();
        // The length is read first because it is an argument of `readCode`, so it always precedes
        // the code bytes in the stream.
        code= readCode(dis,dis.readInt());
        // The count byte is taken unsigned and shifted left by two, because every catch entry is
        // four shorts; a count of 3 gives a 12-element array.
        catches = new short[(dis.readByte()&0xff)<<2];
        int i = 0;
        for(;i<catches.length;)
        {
            catches[i++] = dis.readShort();
        }
        // Each override entry is a pair of shorts, a class id followed by a method index, so a
        // count of 2 gives four elements.
        subMethod = new short[(dis.readByte()&0xff)<<1];
        for(i=0;i<subMethod.length;)
        {
            subMethod[i++] = dis.readShort();
        }
    }
    /**
     * Returns the number of operand-stack slots the caller gives up as arguments, a long counting
     * as two.
     */
    public int getArgsCount() {
    	return u1ArgsLen;
    }

    /**
     * Reads exactly `len` bytes or fails: a negative length is an `IOException`, and running out
     * of input is an `EOFException`. A length of 0 returns an empty array without reading.
     */
    private static byte[] readCode(DataInputStream dis,int len)throws IOException{
        if(len < 0)
            throw new IOException("bad code length:"+len);
        // The buffer starts at no more than 4096 bytes, so a large declared length only costs
        // memory as bytes actually arrive.
        byte[] buf = new byte[Math.min(len,4096)];
        int n = 0;
        while(n < len){
            if(n == buf.length){
                // Doubles the buffer but never past `len`, computed in long so the doubling cannot
                // overflow int; for `len` 10000 the sizes go 4096, 8192, 10000, and the returned
                // array is always exactly `len` long.
                byte[] grown = new byte[(int)Math.min((long)len,(long)buf.length*2)];
                System.arraycopy(buf,0,grown,0,n);
                buf = grown;
            }
            // A stream read may return fewer bytes than asked, so the loop keeps reading into the
            // unfilled tail until `n` reaches `len`.
            int r = dis.read(buf,n,buf.length-n);
            if(r < 0)
                throw new EOFException();
            n += r;
        }
        return buf;
    }

    /**
     * Runs this method with its arguments taken from `callerStack` starting at slot `firstArg`. It
     * returns an `SValue` for int, long and reference returns, and null for a void return. Any
     * throwable that no catch range covers leaves this frame and reaches the caller.
     */
    public SValue call(SValues callerStack,int firstArg,int argCount)throws Throwable{
        // Locals are sized from the header; the arguments fill the lowest slots, so the receiver
        // of an instance method is local 0.
        SValues localVals = new SValues(u2LocalSize);
        // Arguments are copied, not shared, so the callee's stores to its locals never change the
        // caller's stack.
        if(argCount >0)
            callerStack.copyTo(firstArg,localVals,0,argCount);
        // The operand stack is sized from the header and is not bounds-checked here; code that
        // pushes past `u2StackSize` fails with an array index exception.
        SValues operandStack1 = new SValues(u2StackSize);
        // The outer loop exists only to re-enter the `try` after a handler is chosen. `cp` (next
        // code byte), `top2` (count of used stack slots, so the top value is at `top2-1`) and
        // `cp2` outlive each catch.
        for(int cp = 0,top2=0,cp2=0,tmp;;)
        {
            try
            {
            while(true){
                // cp2 is the position used to find the exception handler
                cp2=(cp+1);
                // Opcodes are read unsigned, and `cp` already points at the first operand byte
                // when a case starts.
                tmp=code[cp++]&0xff;
                switch ( tmp ) {
                case 0: // nop
                    break;
                case 1: // aconst_null
                	operandStack1.objs[top2++] = null;
                	break;
                case 2: // iconst_m1
                case 3: // iconst_0
                case 4: // iconst_1
                case 5: // iconst_2
                case 6: // iconst_3
                case 7: // iconst_4
                case 8: // iconst_5
                	// Opcodes 2 through 8 map to -1 through 5 by subtracting 3, for example
                	// `iconst_4` (7) pushes 4.
                	operandStack1.ints[top2++] =(   tmp - 0x3);
                	break;
                case 9: // lconst_0
                case 10: // lconst_1
                    // Pushes the low word 0 or 1 and then a zero high word, since `lconst_0` is 9
                    // and `lconst_1` is 10.
                    operandStack1.ints[top2++] =(   tmp - 9);
                    operandStack1.ints[top2++] =(   0);
                    break;
                case 16: // bipush
                	// The operand byte is signed, so 0xFF pushes -1.
                	operandStack1.ints[top2++] =(  code[cp++]);
                	cp2=(cp);
                	break;
                case 17: // sipush
                	// The high byte keeps its sign and the low byte is masked, giving a signed
                	// 16-bit value; bytes 0xFF 0xFE push -2.
                	operandStack1.ints[top2++] =((( code[cp++]<<8)|(code[cp++]&0xff)));
                	cp2=(cp);
                	break;
                case 18: // ldc
                    tmp = code[cp++]&0xff;
                    cp2=(cp);
                    // The pool index is one unsigned byte; `ldc_w` below takes two bytes for
                    // larger indices.
                    operandStack1.copy(top2++,SPackage.pool,tmp);
                    break;
                case 19: // ldc_w
                    tmp = (( code[cp++]<<8)|(code[cp++]&0xff));
                    cp2=(cp);
                    operandStack1.copy(top2++,SPackage.pool,tmp);
                    break;
                case 20: // ldc2_w
                    int cndex = (( code[cp++]<<8)|(code[cp++]&0xff));
                    cp2=(cp);
                    // A two-slot constant takes two consecutive pool int slots, low word at the
                    // index and high word after it.
                    operandStack1.ints[top2++] =(   SPackage.pool.ints[cndex]);
                    operandStack1.ints[top2++] =(   SPackage.pool.ints[cndex+1]);
                    break;
                case 21: // iload
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	operandStack1.ints[top2++] =(   localVals.ints[tmp]);
                	break;
                case 22: // lload
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	// The low word is stored at the given local and the high word in the next one,
                	// matching the order used on the stack.
                	operandStack1.ints[top2++] =(   localVals.ints[tmp]);
                	operandStack1.ints[top2++] =(   localVals.ints[tmp+1]);
                	break;
                case 25: // aload
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	operandStack1.copy(top2++,localVals,tmp);
                	break;
                case 26: // iload_0
                case 27: // iload_1
                case 28: // iload_2
                case 29: // iload_3
                	operandStack1.ints[top2++] =(   localVals.ints[tmp - 26]);
                	break;
                case 30: // lload_0
                case 31: // lload_1
                case 32: // lload_2
                case 33: // lload_3
                	tmp=tmp - 30;
                	operandStack1.ints[top2++] =(   localVals.ints[tmp]);
                	operandStack1.ints[top2++] =(   localVals.ints[tmp+1]);
                	break;
                case 42: // aload_0
                case 43: // aload_1
                case 44: // aload_2
                case 45: // aload_3
                	// These short forms copy only the object side of the local, while `aload` with
                	// an operand uses `copy`.
                	operandStack1.objs[(top2++)] =(   localVals.objs[tmp - 42]);
                	break;
                case 46: // iaload
                    tmp = (operandStack1.ints[--top2]);
                    // The index is popped from the top slot, and the array reference below is
                    // overwritten in place by the element, leaving one slot where there were two.
                    operandStack1.ints[top2-1]=((int[])operandStack1.objs[top2-1])[tmp];
                    break;
                case 47: // laload
                    tmp = (operandStack1.ints[--top2]);
                    // Pops the index, replaces the array slot with the element's low word, and
                    // pushes the high word, so the stack grows by one slot overall.
                    long ltmp = ((long[])operandStack1.objs[top2-1])[tmp];
                    operandStack1.ints[top2-1]=((int)ltmp);
                    operandStack1.ints[top2++]=((int)(ltmp>>32));
                    break;
                case 50: // aaload
                    tmp=(operandStack1.ints[--top2]);
                    operandStack1.objs[top2-1] = ((Object[])operandStack1.objs[top2-1])[tmp];
                    break;
                case 51: // baload
                	tmp=(operandStack1.ints[--top2]);
                	// `baload` serves both `byte[]` and `boolean[]`, so the array's runtime type
                	// picks the branch; true loads as 1 and false as 0.
                	if(operandStack1.objs[top2-1] instanceof boolean[])
                	    operandStack1.ints[top2-1]=(   ( (boolean[])operandStack1.objs[top2-1])[tmp] ? 1 : 0 );
                	else
                	    operandStack1.ints[top2-1]=(     ( (byte[])operandStack1.objs[top2-1])[tmp]);
                	break;
                case 52: // caload
                	tmp=(operandStack1.ints[--top2]);
                	operandStack1.ints[top2-1]=(  ( (char[])operandStack1.objs[top2-1])[tmp]);
                    break;
                case 53: // saload
                	tmp=(operandStack1.ints[--top2]);
                    operandStack1.ints[top2-1]=((short[])operandStack1.objs[top2-1])[tmp];
                    break;
                case 54: // istore
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	localVals.ints[tmp]=operandStack1.ints[--top2];
                	break;
                case 55: // lstore
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	// The high word is on top and is popped first into the higher local, then the
                	// low word goes into the local named by the operand.
                	localVals.ints[tmp+1]=(operandStack1.ints[--top2]);
                	localVals.ints[tmp]=(operandStack1.ints[--top2]);
                	break;
                case 58: // astore
                	tmp = (  code[cp++]&0xff);
                	cp2=(cp);
                	localVals.objs[tmp]=operandStack1.objs[--top2];
                	break;
                case 59: // istore_0
                case 60: // istore_1
                case 61: // istore_2
                case 62: // istore_3
                	localVals.ints[tmp - 59]=operandStack1.ints[--top2];
                	break;
                case 63: // lstore_0
                case 64: // lstore_1
                case 65: // lstore_2
                case 66: // lstore_3
                	tmp=tmp - 63;
                	localVals.ints[tmp+1]=(operandStack1.ints[--top2]);
                	localVals.ints[tmp]=(operandStack1.ints[--top2]);
                	break;
                case 75: // astore_0
                case 76: // astore_1
                case 77: // astore_2
                case 78: // astore_3
                	localVals.objs[tmp - 75]=operandStack1.objs[--top2];
                	break;
                case 79: // iastore
                	( (int[])operandStack1.objs[top2-3])[operandStack1.ints[top2-2]] = operandStack1.ints[top2-1];
                    // The array, index and value are the three top slots in that order, and all
                    // three are dropped after the store.
                    top2 -=3;
                	break;
                case 80: // lastore
                    ( (long[])operandStack1.objs[top2-4])[operandStack1.ints[top2-3]] = operandStack1.getLong(top2-0);
                    // The array is four slots down and the index three; the long value fills the
                    // top two slots, read with `getLong` given the index just past them.
                    top2 -=4;
                    break;
                case 83: // aastore
                    ( (Object[])operandStack1.objs[top2-3])[operandStack1.ints[top2-2]] = operandStack1.objs[top2-1];
                    top2 -=3;
                    break;
                case 84: // bastore
                	// The value is read before `top2` drops by three, after which `top2` points at
                	// the array and `top2+1` at the index; boolean arrays store any non-zero value
                	// as true.
                	tmp = operandStack1.ints[top2-1];
                	top2-=3;
                	if(   operandStack1.objs[top2] instanceof boolean[] )
                		((boolean[])operandStack1.objs[top2])[operandStack1.ints[top2+1]] = tmp!=0;
                	else
                		((byte[])operandStack1.objs[top2])[operandStack1.ints[top2+1]] = (byte)tmp;
                	break;
                case 85: // castore
                        tmp = operandStack1.ints[top2-1];
                        ( (char[])operandStack1.objs[top2-3])[operandStack1.ints[top2-2]] = (char)tmp;
                        top2 -=3;
                        break;

                case 86: // sastore
                        tmp = operandStack1.ints[top2-1];
                        ( (short[])operandStack1.objs[top2-3])[operandStack1.ints[top2-2]] = (short)tmp;
                        top2 -=3;
                        break;
                case 87: // pop
                	top2--;
                	break;
                case 88: // pop2
                	top2-=2;
                	break;
                case 89: // dup
                	// The `SValues` helpers rearrange slots and return the new top, which must be
                	// stored back into `top2`.
                	top2 = operandStack1.dup(top2);
                    break;
                case 90: // dup_x1
                	top2 = operandStack1.dup_x1(top2);
                    break;
                case 91: // dup_x2
                	top2 = operandStack1.dup_x2(top2);
                    break;
                case 92: // dup2
                    top2 = operandStack1.dup2(top2);
                    break;
                case 93: // dup2_x1
                    top2 = operandStack1.dup2_x1(top2);
                    break;
                case 94: // dup2_x2
                    top2 = operandStack1.dup2_x2(top2);
                    break;
                case 95: // swap
                    operandStack1.swap(top2);
                    break;
                case 96: // iadd
                    // The index is evaluated first, so `--top2` has already popped when
                    // `ints[top2]` is read. With `top2` 5, slot 3 gains slot 4 and `top2` becomes
                    // 4.
                    operandStack1.ints[--top2 - 1]+=operandStack1.ints[top2];
                    break;
                case 97: // ladd
                    // The two longs sit at slots `top2-4..top2-3` and `top2-2..top2-1`; the sum
                    // goes back into the lower pair and `top2` ends two lower.
                    ltmp = operandStack1.getLong(top2-0) + operandStack1.getLong(top2-2);
                    int top3 = top2 - 4;
                    operandStack1.ints[top3++]=(int)(ltmp);
                    operandStack1.ints[top3++]=(int)(ltmp>>32);
                    top2=top3;
                    break;
                case 100: // isub
                    operandStack1.ints[--top2 - 1]-=operandStack1.ints[top2];
                    break;
                case 101: // lsub
                    // Subtraction takes the deeper long minus the top long, matching the operand
                    // order pushed by the code; `ldiv` and `lrem` follow the same order.
                    ltmp =operandStack1.getLong(top2-2)-operandStack1.getLong(top2-0);
                    top3 = top2 - 4;
                    operandStack1.ints[top3++]=(int)(ltmp);
                    operandStack1.ints[top3++]=(int)(ltmp>>32);
                    top2=top3;
                    break;
                case 104: // imul
                    operandStack1.ints[--top2 - 1]*=operandStack1.ints[top2];
                    break;
                case 105: // lmul
                    ltmp =operandStack1.getLong(top2-0)*operandStack1.getLong(top2-2);
                    top3 = top2 - 4;
                    operandStack1.ints[top3++]=(int)(ltmp);
                    operandStack1.ints[top3++]=(int)(ltmp>>32);
                    top2=top3;
                    break;
                case 108: // idiv
                    // Division by zero throws `ArithmeticException` from the host, which goes
                    // through the catch-range search like any other throwable.
                    operandStack1.ints[--top2 - 1]/=operandStack1.ints[top2];
                    break;
                case 109: // ldiv
                    ltmp =operandStack1.getLong(top2-2)/operandStack1.getLong(top2-0);
                    top3 = top2 - 4;
                    operandStack1.ints[top3++]=(int)(ltmp);
                    operandStack1.ints[top3++]=(int)(ltmp>>32);
                    top2=top3;
                    break;
                case 112: // irem
                    operandStack1.ints[--top2 - 1]%=operandStack1.ints[top2];
                    break;
                case 113: // lrem
                    ltmp =operandStack1.getLong(top2-2)%operandStack1.getLong(top2-0);
                    top3 = top2 - 4;
                    operandStack1.ints[top3++]=(int)(ltmp);
                    operandStack1.ints[top3++]=(int)(ltmp>>32);
                    top2=top3;
                    break;
                case 116: // ineg
                    operandStack1.ints[top2-1] = -operandStack1.ints[top2-1];
                    break;
                case 117: // lneg
                    // Negates in place: the high word is written to the top slot and the low word
                    // below it, so `top2` does not change.
                    ltmp = -operandStack1.getLong(top2-0);
                    operandStack1.ints[top2-1]= (int)(ltmp>>32);
                    operandStack1.ints[top2-2]=(int)ltmp;
                    break;
                case 120: // ishl
                    operandStack1.ints[top2-2]=operandStack1.ints[top2-2]<<operandStack1.ints[top2-1];
                    top2--;
                    break;
                case 121: // lshl
                    // `--top2` pops the int shift count first, so `getLong(top2)` reads the long
                    // beneath it; the result replaces that long in place.
                    ltmp =operandStack1.getLong(--top2-0) << operandStack1.ints[top2];
                    operandStack1.ints[top2-2]= (int)ltmp;
                    operandStack1.ints[top2-1]= (int)(ltmp>>32);
                    break;
                case 122: // ishr
                    operandStack1.ints[top2-2]=operandStack1.ints[top2-2]>>operandStack1.ints[top2-1];
                    top2--;
                    break;
                case 123: // lshr
                    ltmp =operandStack1.getLong(--top2-0) >> operandStack1.ints[top2];
                    operandStack1.ints[top2-2]= (int)ltmp;
                    operandStack1.ints[top2-1]= (int)(ltmp>>32);
                     break;
                case 124: // iushr
                    tmp = operandStack1.ints[top2-2];
                    if(tmp<0){
                        // Shifts right with sign fill, then adds 2 shifted by `~s` (shift counts
                        // use the low five bits, so this is 2 to the power 32-s), which cancels
                        // the copied sign bits. For -8 and s=28: -1 + 16 = 15. When s is 0 the
                        // added term overflows to 0 and the value is kept.
                        operandStack1.ints[top2-2]=(((tmp>>operandStack1.ints[top2-1])+(2<<(   ~operandStack1.ints[top2-1]))));
                    }else{
                        operandStack1.ints[top2-2]=(((tmp>>operandStack1.ints[top2-1])));
                    }
                    top2--;
                    break;
                case 125: // lushr
                    tmp = operandStack1.ints[--top2];
                    ltmp = operandStack1.getLong(top2);
                    if(ltmp<0){
                        // This is the same correction in 64 bits: `2L<<~tmp` is 2 to the power
                        // 64-tmp for a negative long, and 0 when the count is 0.
                        ltmp = ((ltmp>>tmp)+(2L<<(   ~tmp)));
                    }else{
                        ltmp = (ltmp>>tmp);
                    }
                    operandStack1.ints[top2-2]=(int)ltmp;
                    operandStack1.ints[top2-1]=( (int)(ltmp>>32));
                    break;
                case 126: // iand
                     operandStack1.ints[top2-2]&=operandStack1.ints[top2-1];
                     top2--;
                     break;
                case 127: // land
                     // Bitwise long operations work word by word: the top long's high word
                     // (`top2-1`) combines with the deeper high word (`top2-3`), and low with low.
                     operandStack1.ints[top2-3]&=operandStack1.ints[top2-1];
                     operandStack1.ints[top2-4]&=operandStack1.ints[top2-2];
                     top2=top2-2;
                     break;
                case 128: // ior
                     operandStack1.ints[top2-2]|=operandStack1.ints[top2-1];
                     top2--;
                     break;
                case 129: // lor
                     operandStack1.ints[top2-3]|=operandStack1.ints[top2-1];
                     operandStack1.ints[top2-4]|=operandStack1.ints[top2-2];
                     top2=top2-2;
                     break;
                case 130: // ixor
                     operandStack1.ints[top2-2]^=operandStack1.ints[top2-1];
                     top2--;
                     break;
                case 131: // lxor
                     operandStack1.ints[top2-3]^=operandStack1.ints[top2-1];
                     operandStack1.ints[top2-4]^=operandStack1.ints[top2-2];
                     top2=top2-2;
                     break;
                case 132: // iinc
                	cndex=(  code[cp++]&0xff);
                	// The local index is unsigned and the increment is a signed byte, so 0xFF
                	// subtracts 1.
                	localVals.ints[cndex]+=code[cp++];
                	cp2=(cp);
                	break;
                case 133: // i2l
                	// The int at `top2-1` becomes a sign-extended long covering slots `top2-1` and
                	// `top2`, and the stack grows by one.
                	operandStack1.setLong(top2+1,operandStack1.ints[top2-1]);
                	top2++;
                	break;
                case 136: // l2i
                	// Keeps the long's low word in the lower slot and drops the high slot.
                	operandStack1.ints[top2-2]=(int)operandStack1.getLong(top2);
                	top2--;
                	break;
                case 145: // i2b
                	operandStack1.ints[top2-1]=(   (byte)operandStack1.ints[top2-1] );
                	break;
                case 146: // i2c
                	// Masking keeps the low 16 bits as a positive value, so -1 becomes 65535.
                	operandStack1.ints[top2-1]=( operandStack1.ints[top2-1]&0xffff);
                	break;
                case 147: // i2s
                	operandStack1.ints[top2-1] = (short)operandStack1.ints[top2-1];
                	break;
                case 148: // lcmp
                	// The sign of the comparison of the deeper long with the top long replaces
                	// four slots with one.
                	operandStack1.ints[top2-4]=Long.compare(operandStack1.getLong(top2-2),operandStack1.getLong(top2));
                	top2-=3;
                	break;
                case 153: // ifeq
                	cp2=(cp);
					if(   operandStack1.ints[--top2] == 0){
						// On entry `cp` is opcode+1, and the two reads advance it to opcode+3
						// after the sum's left side has already been taken. The result is
						// opcode+offset-2, and the `+=2` below lands on opcode+offset; at position
						// 20 with offset 10, 21+10-3 gives 28, then 30.
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					// When not taken, `cp` moves from opcode+1 past the two offset bytes to the
					// next instruction; when taken, this completes the jump to opcode+offset.
					cp2=(cp+=2);
					break;
				case 154: // ifne
					cp2=(cp);
					if(operandStack1.ints[--top2] != 0){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 155: // iflt
					cp2=(cp);
					if(   operandStack1.ints[--top2] < 0){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff) ) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 156: // ifge
					cp2=(cp);
					if(   operandStack1.ints[--top2]>= 0){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff) ) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 157: // ifgt
					cp2=(cp);
					if(   operandStack1.ints[--top2] > 0){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff) ) - 3);
						cp= (cp2);
					}
					cp2=(cp+=2);
					break;
				case 158: // ifle
					cp2=(cp);
					if(operandStack1.ints[--top2] <= 0){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff) ) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 159: // if_icmpeq
					cp2=(cp);
					// Both operands are popped first, so `ints[top2]` is the deeper value and
					// `ints[top2+1]` the top one.
					top2-=2;
					if(   operandStack1.ints[top2] == operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 160: // if_icmpne
					cp2=(cp);
					top2-=2;
					if(   operandStack1.ints[top2] != operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 161: // if_icmplt
					cp2=(cp);
					top2-=2;
					if(   operandStack1.ints[top2] < operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=( cp2);
					}
					cp2=(cp+=2);
					break;
				case 162: // if_icmpge
					cp2=(cp);
					top2-=2;
					if(   operandStack1.ints[top2] >= operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 163: // if_icmpgt
					cp2=(cp);
					top2-=2;
					if(   operandStack1.ints[top2] > operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 164: // if_icmple
					cp2=(cp);
					top2-=2;
					if(   operandStack1.ints[top2] <= operandStack1.ints[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 165: // if_acmpeq
					cp2=(cp);
					top2-=2;
					// References are compared by identity.
					if(   operandStack1.objs[top2] == operandStack1.objs[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 166: // if_acmpne
					cp2=(cp);
					top2-=2;
					if(   operandStack1.objs[top2] != operandStack1.objs[top2+1]){
						cp2=(cp + (( code[cp++]<<8)|(code[cp++]&0xff)) - 3);
						cp=(cp2);
					}
					cp2=(cp+=2);
					break;
				case 167: // goto
					// A compound assignment keeps the old `cp` (opcode+1) before the right side's
					// increments, so `cp` becomes opcode+offset and those increments are lost.
					cp2=(cp+=( ( code[cp++]<<8)|(code[cp++]&0xff) )-1);
					break;
				case 168: // jsr
					// Pushes the address of the instruction after the three-byte `jsr` as an int;
					// `astore` saves only the object side, so only `istore` keeps it where `ret`
					// can read it.
					operandStack1.ints[top2++]=(cp+2);
					cp += (( code[cp  ]<<8)|(code[cp+1]&0xff))-1;
					break;
				case 169: // ret
					// Jumps straight to the address in the local, without stepping past the index
					// byte.
					cp2=(cp=(localVals.ints[(  code[cp]&0xff) ]));
					break;
				case 170: // tableswitch
					// The helper reads the key at `top2-1` and returns the absolute target; the
					// key is popped only afterwards.
					cp2=(cp=tableswitch(cp,top2,operandStack1));
					top2--;
					break;
				case 171: // lookupswitch
					cp2=(cp=lookupswitch(cp,top2,operandStack1));
					top2--;
					break;
				case 172: // ireturn
					// Only the int side of the slot is returned; `areturn` returns the object side
					// and `lreturn` combines the top two slots.
					return new SValue(operandStack1.ints[--top2]);
				case 173: // lreturn
					return new SValue(operandStack1.getLong(top2));
				case 176: // areturn
					return new SValue(operandStack1.objs[--top2]);
				case 177: // return
					// Void methods return null, and callers with a return length of 0 never read
					// the result.
					return null;
				case 178: // getstatic
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					// An index of 10000 or more marks a two-slot static at index-10000, so both
					// slots are pushed.
					if(cndex>=10000)
					{
						cndex-=10000;
						operandStack1.copy(top2+0,SPackage.staticFields,cndex);
						operandStack1.copy(top2+1,SPackage.staticFields,cndex+1);
						top2++;
						top2++;
					}else
					{
						operandStack1.copy(top2++,SPackage.staticFields,cndex);
					}
					break;
				case 179: // putstatic
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					if(cndex>=10000)
					{
						cndex-=10000;
						// A two-slot value is stored from the top two slots into consecutive
						// static slots, low word first.
						SPackage.staticFields.copy(cndex,operandStack1,top2-2);
						SPackage.staticFields.copy(cndex+1,operandStack1,top2-1);
						top2--;
						top2--;
					}else
					{
						SPackage.staticFields.copy(cndex,operandStack1,top2-1);
						top2--;
					}
					break;
				case 180: // getfield
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					if(cndex>=10000)
					{
						// The object reference at `top2-1` is replaced by the long's two slots, so
						// the stack grows by one.
						operandStack1.copyLong(top2-1,((SObject)operandStack1.objs[top2-1]).fields,cndex-10000);
						top2++;
					}else{
						SObject so = (SObject)operandStack1.objs[top2-1];
						operandStack1.copy(top2-1,so.fields,cndex);
					}
					break;
				case 181: // putfield
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					// A long store takes the object three slots down and the long above it,
					// dropping all three; a one-slot store drops two.
					if(cndex>=10000)
					{
						cndex-=10000;
						((SObject)operandStack1.objs[top2-3]).fields.copyLong(cndex,operandStack1,top2-2);
						top2-=3;
					}else{
						((SObject)operandStack1.objs[top2-2]).fields.copy(cndex,operandStack1,top2-1);
						top2-=2;
					}

					break;
				case 182: // invokevirtual
				{
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					SMethod m = null;
					// A native method can be overridden by a script class:
					// `nativeSubMethodTable[cndex]` holds pairs of class id and method index that
					// are checked against the receiver's class.
					if(cndex>=10000){
						cndex-=10000;
						// a script class may override a native method
						boolean found = false;
						// The receiver is the first argument, `nativeMethodArgLen[cndex]` slots
						// below the top.
						Object obj = operandStack1.objs[top2-SPackage.nativeMethodArgLen[cndex]];
						if(obj instanceof SObject){
							int classId = ((SObject)obj).sclass.id;
							for(int k=0;k<SPackage.nativeSubMethodTable[cndex].length;k+=2)
								if(SPackage.nativeSubMethodTable[cndex][k]==classId)
								{
									m=SPackage.methods[SPackage.nativeSubMethodTable[cndex][k+1]];
									found = true;
									break;
								}
						}
						if(!found){
							// With no override, the native runs on the caller's stack and returns
							// the new top; `break` leaves the switch so no script call follows.
							top2 = ApiInvoker.invoke(cndex,top2,operandStack1);
							break;
						}
						// When an override was found, its arguments are popped using the native's
						// slot count before the script call below.
						top2 -= SPackage.nativeMethodArgLen[cndex];
					}else{
						m = SPackage.methods[cndex];
						top2 -= m.u1ArgsLen;
						SObject sobj = (SObject)operandStack1.objs[top2];
						// When the receiver's class is not the declaring class, the method's
						// override pairs are searched by class id; with no match the declared
						// method runs.
						if(sobj.sclass != m.sclass)
						{
							cndex=sobj.sclass.id;
							for(int k=0;k<m.subMethod.length;k+=2)
								if(m.subMethod[k]==cndex)
								{
									m=SPackage.methods[m.subMethod[k+1]];
									break;
								}
						}
					}
					// The callee copies its arguments from this stack starting at `top2`, the slot
					// where they begin, so the result overwrites the receiver's slot.
					SValue r =  m.call(operandStack1,top2,m.u1ArgsLen);

					// A one-slot result writes both the int and object sides, so one path serves
					// int and reference returns; a two-slot result is placed with `setLong` at the
					// new top.
					if(m.u1ReturnLen == 1){
						operandStack1.ints[top2] = r.intValue;
						operandStack1.objs[top2] = r.objValue;
						top2++;
					}else if(m.u1ReturnLen == 2){
						top2+=2;
						operandStack1.setLong(top2,r.longValue);
					}
					break;
				}
				case 183: // invokespecial
				case 184: // invokestatic
				case 185: // invokeinterface
					// `invokeinterface` carries one more operand byte after the index, which is
					// skipped once the call returns.
					boolean add = tmp == 185;
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					if(cndex>=10000){
						// Natives called this way receive the stack and return the new top, with
						// no override lookup.
						top2 = ApiInvoker.invoke(cndex-10000,top2,operandStack1);
					}else{
						SMethod m = SPackage.methods[cndex];
						top2 -= m.u1ArgsLen;
						SValue r =  m.call(operandStack1,top2,m.u1ArgsLen);

						if(m.u1ReturnLen == 1){
							operandStack1.ints[top2] = r.intValue;
							operandStack1.objs[top2] = r.objValue;
							top2++;
						}else if(m.u1ReturnLen == 2){
							top2+=2;
							operandStack1.setLong(top2,r.longValue);
						}
					}
					if(add){
						cp++;
						cp2=(cp);
					}
					break;
				case 187: // new
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					// Indices of 10000 and up push a plain `Object` instead of an `SObject` built
					// from a script class.
					if(cndex >= 10000){
						operandStack1.objs[top2++]=(new Object());
					}else{
						operandStack1.objs[top2++]=(new SObject(SPackage.classes[cndex]));
					}
					break;
				case 188: // newarray
					tmp = (  code[cp++]);
					cp2=(cp);
					// The count slot is replaced by the new array; `newArray` returns null for any
					// type code it does not list.
					operandStack1.objs[top2-1]=(newArray(tmp,operandStack1.ints[top2-1]));
					break;
				case 189: // anewarray
					cndex=((( code[cp++]<<8))|(code[cp++]&0xff));
					cp2=(cp);
					// The class index is read only to step past it; every reference array is an
					// `Object[]`.
					operandStack1.objs[top2-1]=(new Object[operandStack1.ints[top2-1]]);
					break;
				case 190: // arraylength
					operandStack1.ints[top2-1]=(arrayLength(operandStack1.objs[top2-1]));
					break;
				case 191: // athrow
					// The throwable goes straight to the catch block below, which searches this
					// method's ranges before the caller sees it.
					throw (Throwable)operandStack1.objs[--top2];
				case 192: // checkcast
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					// No type check is made; only the index bytes are skipped.
					break;
				case 193: // instanceof
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2 =(cp);
					// the class is not checked, as in checkcast: only null is no instance
					operandStack1.ints[top2-1]=(operandStack1.objs[top2-1]!=null ? 1 : 0);
					break;
				case 194: // monitorenter
				case 195: // monitorexit
					// Monitors do nothing here beyond popping the object reference.
					top2--;
					break;
				case 196: // wide: the next opcode takes a two-byte local index
					tmp = code[cp++]&0xff;
					// The wide index is read as unsigned 16 bits, so locals beyond 255 can be
					// reached.
					cndex=((( code[cp++]&0xff)<<8)|(code[cp++]&0xff));
					switch(tmp){
					case 21: // iload
						operandStack1.ints[top2++] =(   localVals.ints[cndex]);
						break;
					case 22: // lload
						operandStack1.ints[top2++] =(   localVals.ints[cndex]);
						operandStack1.ints[top2++] =(   localVals.ints[cndex+1]);
						break;
					case 25: // aload
						operandStack1.copy(top2++,localVals,cndex);
						break;
					case 54: // istore
						localVals.ints[cndex]=operandStack1.ints[--top2];
						break;
					case 55: // lstore
						localVals.ints[cndex+1]=(operandStack1.ints[--top2]);
						localVals.ints[cndex]=(operandStack1.ints[--top2]);
						break;
					case 58: // astore
						localVals.objs[cndex]=operandStack1.objs[--top2];
						break;
					case 132: // iinc
						// A wide increment is a signed 16-bit value; bytes 0xFF 0xFF subtract 1.
						localVals.ints[cndex]+=(( code[cp++]<<8)|(code[cp++]&0xff));
						break;
					case 169: // ret
						// Jumps to the stored address; `cp2` is then set to it after the inner
						// switch.
						cp=(localVals.ints[cndex]);
						break;
					}
					cp2=(cp);
					break;
				case 197: // multianewarray
					break;
				case 198: // ifnull
					cndex=(( code[cp++]<<8)|(code[cp++]&0xff));
					cp2=(cp);
					// `cp` is opcode+3 after the offset bytes, so adding offset-3 lands on
					// opcode+offset.
					if(operandStack1.objs[--top2] == null)cp+=( cndex-3 );
					break;
			   case 199: // ifnonnull
					cndex=( ( code[cp++]<<8)|(code[cp++]&0xff) );
					cp2=(cp);
					if(operandStack1.objs[--top2] != null)cp+=( cndex-3 );
					break;
				case 200: // goto_w
					// The four offset bytes form a signed big-endian int; the compound assignment
					// uses the old `cp` (opcode+1), so `cp` becomes opcode+offset.
					cp2 = (cp+=(((  code[cp+0])<<24)|
									(( code[cp+1]&0xff)<<16)|
									(( code[cp+2]&0xff)<< 8)|
									(( code[cp+3]&0xff)    )
								)-1
						);
					break;
				case 201: // jsr_w
					// The return address is the instruction after the five-byte `jsr_w`.
					operandStack1.ints[top2++] =(   cp+4);
					cp = cp - 1 + ( ( ( code[cp  ]<<24))
								| (( code[cp+1]&0xff)<<16)
								| (( code[cp+2]&0xff)<< 8)
								| (( code[cp+3]&0xff)    )
							);
					break;
				case 202: // breakpoint
					break;
				default:
					// An unknown opcode is logged with its following position and skipped as one
					// byte, and decoding goes on from the next byte.
					KLogger.getLogger().error("unkown code:"+cp);
					cp2=(++cp);
					break;

                }
            }
            }catch(Throwable err)
            {
                // The handler search uses `cp2`, the position past the opcode or past its
                // operands, not the possibly jumped `cp`.
                cp = cp2;
                for(int i = 0;;i+=4)
                {
                    // When every entry has been checked without a match, the throwable leaves this
                    // call and reaches the invoking frame's own catch search.
                    if(i>=catches.length)
                        throw err;
                    // Each entry is start, end, handler and one more short; a match needs start <
                    // `cp2` <= end. With entry 4, 20, 30, an exception with `cp2` 11 resumes at
                    // 30.
                    if(cp> catches[i] && cp <= catches[i+1])
                    {
                        cp = catches[i+2];
                        // With logging on, the entry records the throwable, the method's name from
                        // `SPackage.getEventMethodName`, the class of the object in stack slot 0
                        // and every other stack slot, and then prints the stack trace.
                        if(KLogger.getLogger().isEnableLog()){
                            
                            StringBuffer error = new StringBuffer();
                            error.append("捕获异常:").append(err.toString()).append("\n");
                            error.append("执行函数:").append(SPackage.getEventMethodName(this)).append("\n");
                            if(operandStack1.objs!=null){
                                if(operandStack1.objs[0] != null){
                            
                                    error.append("操作类:").append(operandStack1.objs[0].getClass().getName()).append("\n");
                                }
                                for(int index=1;index<operandStack1.objs.length;index++){
                            
                                    error.append("{参数[").append((index-1)).append("]:").append(operandStack1.objs[index]).append("}\n");
                                }
                            }else{
                                error.append("操作类:").append("null");
                            }
                            KLogger.getLogger().error(error.toString());
                            error.setLength(0);
                            
                            err.printStackTrace();
                        }
                        // The handler starts with only the throwable on the stack, in slot 0, and
                        // any other slots are abandoned.
                        if(operandStack1.objs!=null){
                            operandStack1.objs[0]=err;
                        }
                        top2=1;
                        // Leaving the search ends the catch block, and the outer loop re-enters
                        // the `try` at the handler.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Takes `cp` just past the opcode and returns the absolute target. The opcode position plus
     * padding to a multiple of four locates the default offset, the low and high bounds, and then
     * one offset per key.
     */
    private final int tableswitch(int cp,int top,SValues operandStack){

        int startcp = cp-1;
        // the operands are aligned to four bytes
        cp = startcp + 1 + (3-startcp&3);
        // Low is at +4 and high at +8 from the aligned position, and the offsets start at +12,
        // four bytes each. With the opcode at 5, padding is 2, the table starts at 8, and key
        // low+1 reads its offset at 24.
        int low = getInt(cp+4);
        int val = operandStack.ints[top-1];
        if(val >= low && val <= getInt(cp+8))
        {
            // Offsets are relative to the opcode, so a key in range returns the opcode position
            // plus its entry.
            return startcp + getInt(cp+12+(val-low)*4);
        }
        return getInt(cp)+startcp;
    }
    /**
     * After the same padding come the default offset, the pair count, and then count pairs of
     * match value and offset, each eight bytes. The search is linear, and the default is used when
     * nothing matches.
     */
    private final int lookupswitch(int cp,int top,SValues operandStack){
        int val = operandStack.ints[(top)-1];
        int i = cp = (cp-1);
        // `i` becomes the padding count `(3-opcode)&3`, so with the opcode at 5 the default is at
        // 8 and the pair count at 12.
        int def = getInt(1+(i=3-i&3)+cp);
        int n = getInt(5+i+cp);
        // The pairs start nine bytes past the padding: one for the opcode and eight for the
        // default and the count.
        i += 9+cp;
        for(int x = 0;x<n;x++)
        {
            if(val==getInt(i))
                return cp+getInt(i+4);
            i+=8;
        }
        return cp + def;
    }
    /**
     * Reads a signed big-endian int from the code; only the top byte keeps its sign.
     */
    private final int getInt(final int i){
        return code[i]<<24|(code[i+1]&0xff)<<16|(code[i+2]&0xff)<<8|(code[i+3]&0xff);
    }
    /**
     * Maps the array type codes of the class-file format to host arrays; codes 6 and 7 and unknown
     * codes fall through.
     */
    private static final Object newArray(final int type,final int count){
        Object obj =  null;
        switch(type)
        {
            case 4: //boolean
                obj = new boolean[count];
                break;
            case 5:  //char
                obj = new char[count];
                break;
            case 11: //long
                obj = new long[count];
                break;
            case 10: //int
                obj= new int[count];
                break;
            case 8: //byte
                obj= new byte[count];
                break;
            case 9: //short
                obj= new short[count];
                break;
        }
        // Returns null for a code with no case, and `newarray` then pushes that null.
        return obj;
    }
    /**
     * Needed because `Object` has no length: each primitive array type and `Object[]` is tested in
     * turn.
     */
    private static final int arrayLength(Object obj){
        int length=0;
        if(obj instanceof char[]){
            length =  ((char[])obj).length;
        }else if(obj instanceof boolean[]){
            length =  ((boolean[])obj).length;
        }else if(obj instanceof int[]){
            length =  ((int[])obj).length;
        }else if(obj instanceof byte[]){
            length =  ((byte[])obj).length;
        }else if(obj instanceof short[]){
            length =  ((short[])obj).length;
        }else if(obj instanceof Object[]){
            length =  ((Object[])obj).length;
        }else if(obj instanceof long[]){
            length =  ((long[])obj).length;
        }else if(obj==null){
            // A null array throws `NullPointerException`, which takes part in the handler search.
            throw new NullPointerException("数组为NULL");
        }else{
            throw new RuntimeException("未知的数组"+obj.getClass().getName());
        }
        return length;
    }
    /**
     * Set from the constructor argument; the stream-only constructor sets -1.
     */
    int id;
    /**
     * The declaring class, compared with the receiver's class to decide whether the override table
     * is searched.
     */
    private SClass sclass;
    /**
     * Number of local slots allocated per call, arguments included.
     */
    private int u2LocalSize;
    /**
     * Capacity of the operand stack created per call.
     */
    private int u2StackSize;
    /**
     * Stack slots taken as arguments, a long counting as two; the caller pops this many before
     * `call`.
     */
    private int u1ArgsLen;
    /**
     * Stack slots the caller pushes after the call: 0, 1 or 2.
     */
    private int u1ReturnLen;
    /**
     * Method bytecode; branch targets, table offsets and catch positions are all byte positions
     * within it.
     */
    private byte []code;
    /**
     * Groups of four shorts per entry, searched in order, so earlier entries win when ranges
     * overlap.
     */
    private short []catches;
    /**
     * Pairs of class id and method index into `SPackage.methods`, used to pick an override during
     * `invokevirtual`.
     */
    private short []subMethod;
}
