#!/bin/sh
# Locked-file handler of the generic Unix platform services: started when the installer ends,
# removes the directory trees listed (one a line) in the -R file and the files listed in the
# -F file (the list files and this script are among them). -d prints what is removed.
#
#   gulf.sh -F FILE-LIST [-R DIRECTORY-LIST] [-d]

files= dirs= debug=
while [ $# -gt 0 ]; do
	case $1 in
	-F) files=$2; shift ;;
	-R) dirs=$2; shift ;;
	-d) debug=1 ;;
	esac
	shift
done

remove() {
	[ -n "$debug" ] && echo "gulf.sh: removing $2"
	rm $1 -- "$2"
}

if [ -n "$dirs" ] && [ -f "$dirs" ]; then
	while IFS= read -r d; do
		[ -n "$d" ] && remove -rf "$d"
	done < "$dirs"
fi
if [ -n "$files" ] && [ -f "$files" ]; then
	while IFS= read -r f; do
		[ -n "$f" ] && remove -f "$f"
	done < "$files"
fi
# the temp directory this script was copied to
rmdir "$(dirname "$0")" 2>/dev/null
exit 0
