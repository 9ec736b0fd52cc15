/*
 * Names four operating system families as lowercase enum constants visible only inside this
 * package.
 */
package com.norteto.plates.ztl.commands;

enum OperatingSystems {
    
    windows,
    unix,
    linux,
    macintosh
};
