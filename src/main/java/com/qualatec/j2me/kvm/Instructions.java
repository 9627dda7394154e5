package com.qualatec.j2me.kvm;

/**
 * Marker for the opcode set SMethod interprets; SMethod switches on the opcode values directly.
 */
interface Instructions
{
}
