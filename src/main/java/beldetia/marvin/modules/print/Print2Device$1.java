package beldetia.marvin.modules.print;
