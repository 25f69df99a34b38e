/* Stand-in for the SWFAddress library, which no registry serves: FlvPlayer copies it beside the
   player, but nothing here calls it, so it has no members. */
var SWFAddress = {};
