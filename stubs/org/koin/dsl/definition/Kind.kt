// Stand-in for Koin 1.x (not served): how a definition's instances live. Single: one per container; Factory: new per request.
package org.koin.dsl.definition

enum class Kind { Single, Factory }
